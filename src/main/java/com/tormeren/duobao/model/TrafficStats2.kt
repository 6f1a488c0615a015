/*
 * Holds an int type plus mobile and wifi TrafficInfoModel pairs for low, today and month.
 */
package com.tormeren.duobao.model

class TrafficStats2(var type:Int,var lowMobile:TrafficInfoModel,var lowWifi:TrafficInfoModel,var todayMobile:TrafficInfoModel,
var todayWifi:TrafficInfoModel,var monthMobile:TrafficInfoModel,var monthWifi:TrafficInfoModel){

}
