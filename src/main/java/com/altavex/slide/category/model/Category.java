/*
 * Models one node of a category tree. Each node holds its own ID and name, the ID of its parent,
 * and a list of child nodes, so the tree can be walked downward through the lists or matched
 * upward by parent ID.
 */
package com.altavex.slide.category.model;

import java.util.ArrayList;
import java.util.List;

public class Category
{
	
	/**
	 * 分类的ID
	 */
	private String classId;
	
	/**
	 * 分类的名字
	 */
	private String className;
	
	/**
	 * 分类的父类的ID
	 */
	private String parentClassId;
	
	/**
	 * 子分类列表
	 */
	private List<Category> childClassList;
	
	public String getClassId()
	{
		return classId;
	}
	
	public void setClassId(String classId)
	{
		this.classId = classId;
	}
	
	public String getClassName()
	{
		return className;
	}
	
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	public String getParentClassId()
	{
		return parentClassId;
	}
	
	public void setParentClassId(String parentClassId)
	{
		this.parentClassId = parentClassId;
	}
	
	public List<Category> getChildClassList()
	{
		return childClassList;
	}
	
	/**
	 * Creates the child list on first use, so getChildClassList returns null until a child is
	 * added or a list is set; duplicate children are kept.
	 */
	public void addChildClassList(Category childClass)
	{
		if (this.childClassList == null)
		{
			this.childClassList = new ArrayList<Category>();
		}
		
		this.childClassList.add(childClass);
	}
	
	public void setChildClassList(List<Category> childClassList)
	{
		this.childClassList = childClassList;
	}
	
	/**
	 * Recurses into each non-null child, so the text covers the whole subtree; the tree must not
	 * loop back on itself.
	 */
	@Override
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("\nclassId:");
		buff.append(classId);
		buff.append("\nclassName:");
		buff.append(className);
		buff.append("\nparentClassId:");
		buff.append(parentClassId);
		buff.append("\nchildClassList:");
		if (childClassList != null)
		{
			for (Category cla : childClassList)
			{
				if (cla != null)
					buff.append(cla.toString());
			}
		}
		return buff.toString();
	}
}
