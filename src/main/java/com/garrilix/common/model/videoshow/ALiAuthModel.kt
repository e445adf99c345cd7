/*
 * Only a namespace for Result, whose authStr may be null.
 */
package com.garrilix.common.model.videoshow

class ALiAuthModel {
    /** The signed auth string the Alipay app is asked with. */
    class Result(val authStr: String?)
}
