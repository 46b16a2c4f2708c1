/*
 * Describes one image for a rotating picture list: its identifier, image address, kind flag and an
 * optional link. Accessors store and return values unchanged.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

//轮播图返回对象
public class CarouselPicturesResponseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Integer imgID;		//图片ID
	
	private String imgURL;		//图片路径
	
	/**
	 * The kind flag is a string, so "1" and "2" are matched as text, and no other value is
	 * rejected.
	 */
	private String imgIndex;	//图片标记（1.轮播图，2.首页服务图）

	/**
	 * Null unless setLinkURL was called, so readers must handle a picture with no link.
	 */
	private String linkURL;
	
	public Integer getImgID() {
		return imgID;
	}

	public void setImgID(Integer imgID) {
		this.imgID = imgID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getImgIndex() {
		return imgIndex;
	}

	public void setImgIndex(String imgIndex) {
		this.imgIndex = imgIndex;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	

}
