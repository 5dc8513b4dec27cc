/*
 * Encodes a string in the platform charset and sends it through the inherited routing.
 */
package com.fenverio.tangram.modules;

import com.fenverio.tangram.base.DataUnit;

public class Cmd extends DataUnit {

    public int send(String str) {
        byte[] data = str.getBytes();
        int rc = super.send(data, data.length);
        return rc;
    }
}
