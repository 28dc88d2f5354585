/*
 * Request parameters for the "frame" command, describing the device by phone model, OS version,
 * CPU ABI and ROM through plain setters.
 */
package com.pelvenix.xposedstore.http;

public class FrameParams extends CommonParams {
    private String phoneModel;
    private String osVersion;
    private String cpuAbi;
    private String rom;
    /**
     * romVersion is declared but has no setter, so nothing here ever assigns it.
     */
    private String romVersion;

    public FrameParams() {
        super("frame");
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }
}
