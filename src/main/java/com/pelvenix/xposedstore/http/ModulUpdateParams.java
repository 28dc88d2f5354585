package com.pelvenix.xposedstore.http;

import java.util.List;

public class ModulUpdateParams extends CommonParams {
    /** Sent as one "packages" parameter per installed module package. */
    private List<String> packages;

    public ModulUpdateParams() {
        super("modulUpdate");
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }
}
