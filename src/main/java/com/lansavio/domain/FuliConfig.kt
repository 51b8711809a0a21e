/*
 * Lazily created singleton holding server base URLs; three of them start from one of two host
 * sets, chosen by test.
 */
package com.lansavio.domain

class FuliConfig private constructor(){
    var host:String="http://api.example"
    /**
     * When test equals 1, the named service hosts are used; any other value gives the fixed
     * private address.
     */
    var quanHost:String=if(test==1)"http://coupon.service.example:18080" else "http://192.168.10.120:18080"
    var userHost:String=if(test==1)"http://user.service.example:18080" else "http://192.168.10.120:18080"
    var fileHost:String=if(test==1)"http://files.example/" else "http://192.168.10.120:10080"
    companion object {
        private var testFlag = 1
        val test:Int
            get() = testFlag
        val instance:FuliConfig by lazy { Holder.instance}
    }

    private object Holder {
        val instance: FuliConfig = FuliConfig()
    }

}
