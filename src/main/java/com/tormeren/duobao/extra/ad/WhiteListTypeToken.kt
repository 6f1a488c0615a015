/*
 * Gson type token that parses the white-list JSON as ArrayList<String>.
 */
package com.tormeren.duobao.extra.ad

import com.google.gson.reflect.TypeToken

class WhiteListTypeToken : TypeToken<ArrayList<String>>() {}
