/*
 * Wraps a non-null list of MainApplyUserModel entries.
 */
package com.tormeren.duobao.model

data class MainApplyUserListModel(val list:List<MainApplyUserModel>)
