/*
 * Carries the KsEntryElement whose entry view becomes one list row.
 */
package com.tormeren.duobao.ui.main.provider

import com.kwad.sdk.api.KsEntryElement

data class MainMobileVideoProviderModel(val entryElemet: KsEntryElement)
