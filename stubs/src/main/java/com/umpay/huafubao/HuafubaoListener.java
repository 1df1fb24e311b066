// Stand-in for the Huafubao SMS billing SDK's error callback (com.umpay.huafubao).
package com.umpay.huafubao;

public interface HuafubaoListener {
    /** Returns true when the listener handled the error itself. */
    boolean onError(int errCode, String errMsg);
}
