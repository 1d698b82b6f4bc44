/*
 * Describes one ad platform entry. Lists of entries sort by ascending priority through compareTo,
 * and clone gives a field-by-field copy.
 */
package com.selvevik.ad.model.obj;

/**
 * 广告平台实体类
 * 
 */
public class Ration implements Comparable<Ration>, java.io.Serializable {

	public String nid = ""; // 平台ID

	public int type = 0; // 广告平台类型

	public String name = "";

	public double weight = 0;

	public String key = "";

	public int priority = 0; // 广告平台请求优先级

	public boolean testmodel = false;

	public boolean isClicked = false;

	public String tag = "";

	public boolean isS2s = false;

	public boolean isCc = false;

	public String cc = "";

	public int videoend = 0;

	public int isVideo = 0;

	public String videoplaytime = "";
	public int timeOut = 0;
	
	public String thirdDomain = "";

	/**
	 * Copies all seventeen fields into a new Ration; a field added later must be copied here too,
	 * or clones will carry its default.
	 */
	@Override
	public Ration clone() {
		Ration ration = new Ration();
		ration.nid = this.nid;
		ration.type = this.type;
		ration.name = this.name;
		ration.weight = this.weight;
		ration.key = this.key;
		ration.priority = this.priority;
		ration.testmodel = this.testmodel;
		ration.isClicked = this.isClicked;
		ration.tag = this.tag;
		ration.isS2s = this.isS2s;
		ration.isCc = this.isCc;
		ration.cc = this.cc;
		ration.videoend = this.videoend;
		ration.isVideo = this.isVideo;
		ration.videoplaytime = this.videoplaytime;
		ration.timeOut = this.timeOut;
		ration.thirdDomain = this.thirdDomain;
		return ration;
	}

	/**
	 * Compares priority alone, smaller first: priority 1 against 3 returns -1, and equal
	 * priorities return 0 even when every other field differs.
	 */
	@Override
	public int compareTo(Ration o) {
		int otherPriority = o.priority;
		if (this.priority < otherPriority) {
			return -1;
		} else if (this.priority > otherPriority) {
			return 1;
		} else {
			return 0;
		}
	}
}
