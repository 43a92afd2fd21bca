package com.swtdesigner;

import javax.swing.ImageIcon;

/**
 * Stand-in for WindowBuilder's generated SwingResourceManager helper, which no registry serves:
 * only getIcon, loading a class resource as an ImageIcon.
 */
public class SwingResourceManager
{
	public static ImageIcon getIcon(Class<?> clazz, String path)
	{
		return new ImageIcon(clazz.getResource(path));
	}
}
