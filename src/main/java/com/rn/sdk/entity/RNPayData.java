/*
 * Gathers the inputs for a payment request as public string fields, filled either by the full
 * constructor or field by field after the empty one, then checked with isValid.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

public class RNPayData {

	
	/*
	 * 道具ID
	 */
    public String productid;

    /*
     * 用户ID
     */
	public String uid;

	/*
	 * 玩家角色ID
	 */
	public String roleid;

	/*
	 * 玩家角色名
	 */
	public String rolename;

	/*
	 * 玩家角色等级
	 */
	public String rolelevel;

	/*
	 * 额外自定义参数
	 */
	public String extradata;

	/*
	 * 游戏服务器ID
	 */
	public String serverid;

	/*
	 * 订单ID
	 */
	public String gamecno;
	
	/**
	 * Leaves every field null, so isValid stays false until productid, uid and serverid are
	 * assigned.
	 */
	public RNPayData(){}
	
    public RNPayData(String productid, String uid, String roleid, String rolename, String rolelevel, String extradata,
			String serverid, String gamecno) {
		super();
		this.productid = productid;
		this.uid = uid;
		this.roleid = roleid;
		this.rolename = rolename;
		this.rolelevel = rolelevel;
		this.extradata = extradata;
		this.serverid = serverid;
		this.gamecno = gamecno;
	}

	public String getExtradata() {
		return extradata;
	}

	public String getGamecno() {
		return gamecno;
	}

	public String getProductid() {
		return productid;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public String getRolename() {
		return rolename;
	}

	public String getServerid() {
		return serverid;
	}

	public String getUid() {
		return uid;
	}
	
	/**
	 * Only productid, uid and serverid must be non-empty; roleid, rolename, rolelevel, extradata
	 * and gamecno may be null, so ("p1","u1",null,null,null,null,"s1",null) is valid.
	 */
	public boolean isValid(){
		return !TextUtils.isEmpty(productid)
				&& !TextUtils.isEmpty(uid)
				&& !TextUtils.isEmpty(serverid);
	}

	@Override
	public String toString() {
		return "[ productid = "+productid+", uid = "+uid+", roleid = "+roleid+", rolename = "+rolename+", rolelevel = "+rolelevel+", extradata = "+extradata
				+", serverid = "+serverid+", gamecno = "+gamecno+" ]";
	}
    
}
