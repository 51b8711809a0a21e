/*
 * Message object carrying an integer what code, a text, a flag and an optional parameter string,
 * plus event numbers exposed through companion functions. Both constructors start with an empty
 * text and flag set to false. Only the second constructor sets parameter.
 */
package com.lansavio.util

class Message {
    var what: Int
    var text: String
    var flag: Boolean
    /**
     * This field is private with no accessor, so the value passed to the second constructor cannot
     * be read from outside the class.
     */
    private var parameter: String = ""

    constructor(what: Int) {
        this.text = ""
        this.what = what
        this.flag = false
    }

    constructor(what: Int, parameter: String) {
        this.text = ""
        this.what = what
        this.parameter = parameter
        this.flag = false
    }

    /**
     * Pairs event names with codes. EventAuth's 5 is the same number that eventAuth() returns.
     */
    enum class MessageType private constructor(val msgType: Int) {
        EventLoginSuccess(30),
        EventAuth(5);
    }

    companion object {

        private val CODE_1 = 1
        private val CODE_2 = 2
        private val CODE_3 = 3
        private val CODE_4 = 4
        private val CODE_6 = 6
        private val CODE_9 = 9
        private val CODE_10 = 10
        private val CODE_11 = 11
        private val CODE_12 = 12
        private val CODE_22 = 22

        private val CODE_101 = 101
        private val CODE_102 = 102

        private val CODE_901 = 901
        private val CODE_902 = 902
        private val CODE_903 = 903

        private val CODE_9010 = 9010
        private val CODE_9020 = 9020
        private val CODE_9030 = 9030

        private val CODE_997 = 997
        private val CODE_998 = 998

        /**
         * These vars are read only through the functions below. For example, eventSwitchTab()
         * returns 17 and eventTextTooLong() returns 1000.
         */
        private var authEvent = 5
        private var switchTabEvent = 17
        private var thirdCode = 22
        private var textAcceptedEvent = 999
        private var textTooLongEvent = 1000

        fun eventAuth(): Int {
            return authEvent
        }

        fun eventSwitchTab(): Int {
            return switchTabEvent
        }

        /**
         * Returns thirdCode, which starts at 22, the same number as CODE_22.
         */
        fun getResultCode(): Int {
            return thirdCode
        }

        fun eventTextAccepted(): Int {
            return textAcceptedEvent
        }

        fun eventTextTooLong(): Int {
            return textTooLongEvent
        }
    }


}
