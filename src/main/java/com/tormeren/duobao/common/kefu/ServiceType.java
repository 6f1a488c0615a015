/*
 * Service kinds, each pairing a numeric code with a display name that toString returns.
 */
package com.tormeren.duobao.common.kefu;

public enum ServiceType {
	DaiJiao(1, "违章代缴"), CheWu(2, "车务代办"), DaiPai(4, "代拍牌"), YOUKA(8,
			"油卡充值"), HUAFEI(16, "话费流量");

	public int nCode;
	public String nName;

	ServiceType(int code, String name) {
		nCode = code;
		nName = name;
	}

	public String toString() {
		return String.valueOf(nName);
	}

	/**
	 * Matches text against each display name; anything unmatched, including DaiJiao's own name,
	 * yields DaiJiao.
	 */
	public static ServiceType getFromString(String text) {
		if (text.equals(CheWu.toString())) {
			return CheWu;
		}
		if (text.equals(DaiPai.toString())) {
			return DaiPai;
		}
		if (text.equals(YOUKA.toString())) {
			return YOUKA;
		}
		if (text.equals(HUAFEI.toString())) {
			return HUAFEI;
		}
		return DaiJiao;
	}

	/**
	 * Same lookup by numeric code; e.g. 8 gives YOUKA, while 1 or any unknown code such as 3 gives
	 * DaiJiao.
	 */
	public static ServiceType getFromInt(int text) {
		if (text == CheWu.nCode) {
			return CheWu;
		}
		if (text == DaiPai.nCode) {
			return DaiPai;
		}
		if (text == YOUKA.nCode) {
			return YOUKA;
		}
		if (text == HUAFEI.nCode) {
			return HUAFEI;
		}
		return DaiJiao;
	}
}
