// Stand-in for the Weex SDK's manager singleton (not served), reached through g.e().
package com.taobao.weex;

public class g {

    private static final g instance = new g();

    public static g e() {
        return instance;
    }
}
