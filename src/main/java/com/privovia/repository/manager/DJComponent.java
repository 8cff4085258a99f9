package com.privovia.repository.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of the Plugins folder: its name and its versions, in the order they were added.
 */
public class DJComponent {

	private String name;
	private List children = new ArrayList();

	public DJComponent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds a version and makes this component its parent.
	 */
	public void addChild(DJComponentVersion version) {
		version.setParent(this);
		children.add(version);
	}

	public List getChildren() {
		return children;
	}

	public String toString() {
		return name;
	}
}
