/*
 * Serializable response object for one company news or activity item: page address, title, image
 * path, id and like count. The publish time is kept as text rather than a Date.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

//公司动态/活动返回对象
public class CompanyMessageResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contents;		//动态页面地址

	/**
	 * Kept as text; DateUtils.getDate(String) parses this pattern and returns null for any other.
	 */
	private String createDate;		//发布时间(yyyy-MM-dd HH:mm:ss)

	private String imgURL;		//图片路径

	private String title;		//标题

	private Integer companyID;		//动态ID

	/**
	 * Integer, so a missing count is null and must be checked before unboxing.
	 */
	private Integer praiseCount;		//点赞数

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getCompanyID() {
		return companyID;
	}

	public void setCompanyID(Integer companyID) {
		this.companyID = companyID;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

}
