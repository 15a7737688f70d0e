/*
 * Holds the logged-in user's fields as plain properties, and is Serializable so the whole object
 * can be stored or passed as one value. Apart from the getters and setters, only IsWeiyuan has
 * logic: it compares deptcategory with DEPT_WEIYUAN.
 */
package com.michael.cpcc.protocol;

import java.io.Serializable;

/**
 * The logged-in user, as the login reply and the saved settings give it.
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed id lets serialized copies still be read after compatible field changes; changing it
	 * makes earlier copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** deptcategory of committee members (委员) */
	public static final String DEPT_WEIYUAN = "01";

	private String keyid;
	private String id;
	private String loginname;
	private String username;
	private String password;
	private String mobile;
	private String profile;
	private String deptcategory;
	private String cppccunitorg;
	private String orgid;

	/**
	 * Calling equals on the constant makes a null deptcategory give false instead of throwing; any
	 * other code, such as "02", also gives false.
	 */
	public boolean IsWeiyuan() {
		return DEPT_WEIYUAN.equals(deptcategory);
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getDeptcategory() {
		return deptcategory;
	}

	public void setDeptcategory(String deptcategory) {
		this.deptcategory = deptcategory;
	}

	public String getCppccunitorg() {
		return cppccunitorg;
	}

	public void setCppccunitorg(String cppccunitorg) {
		this.cppccunitorg = cppccunitorg;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
}
