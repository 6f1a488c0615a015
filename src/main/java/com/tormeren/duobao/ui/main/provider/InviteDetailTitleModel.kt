/*
 * Carries one nullable time string; toString prints it under the InviteDetailTitleProviderModel
 * label.
 */
package com.tormeren.duobao.ui.main.provider

data class InviteDetailTitleModel(val time: String?) {


    override fun toString(): String {
        return "InviteDetailTitleProviderModel(time=$time)"
    }
}
