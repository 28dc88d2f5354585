/*
 * Request parameters for the "commentApp" command, which posts a comment about an app. The caller
 * fills in the package name, the app's version code and version name, a rating and the comment
 * text through the setters. Each setter only stores its value, so the order of calls does not
 * matter. The values take no checks here, so any range limit on the rating must be enforced by the
 * caller.
 */
package com.pelvenix.xposedstore.http;

                            public class CommentAppParams extends CommonParams {

                    private String commentDesc;

                    /**
                     * Rating given with the comment; it stays 0 until setRate is called.
                     */
                    private int rate;

                    public CommentAppParams() {
                        super("commentApp");
                    }



                    public void setRate(int rate) {
                        this.rate = rate;
                    }


                    public void setPkgName(String pkgName) {
                        this.pkgName = pkgName;
                    }

                    private String pkgName;


                    /**
                     * Version code and version name of the commented app are set separately, so a
                     * caller that knows both should set both.
                     */
                    public void setAppVersionCode(int appVersionCode) {
                        this.appVersionCode = appVersionCode;
                    }

                    private int appVersionCode;

                    public void setCommentDesc(String commentDesc) {
                        this.commentDesc = commentDesc;
                    }

                    private String appVersionName;

                    public void setAppVersionName(String appVersionName) {
                        this.appVersionName = appVersionName;
                    }
                }
