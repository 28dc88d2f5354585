/*
 * xUtils database row for the table ignoredapp, holding a package name next to an id column marked
 * as the row id.
 */
package com.pelvenix.xposedstore.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ignoredapp")
public class IgnoredInfoModel {
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "pkgName")
    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Folds the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode does;
     * for example, id 5 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }
}
