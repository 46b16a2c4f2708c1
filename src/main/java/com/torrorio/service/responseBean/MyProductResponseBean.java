/*
 * A Serializable type with no fields or accessors; it carries only its serialization version.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

public class MyProductResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
