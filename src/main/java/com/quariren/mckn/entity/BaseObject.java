/*
 * Abstract Serializable base type that declares only a fixed serialVersionUID.
 */
package com.quariren.mckn.entity;

import java.io.Serializable;

abstract public class BaseObject implements Serializable {
	private static final long serialVersionUID = 5870059972289808903L;
}
