/*
 * Thin header strip that paints a text label in white on a fixed blue background. It takes its
 * height from the TextField font so that it fits above a scrolled view.
 */
package com.privovia.repository.manager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * This class provides document text header support when view is scrolled.
 */
public class ScrollColumnHeader extends JComponent {
	private String label = null;
	private static Color bgColor = new Color(0x3300CC);
	private static Color textColor = Color.white;
	private static int LEFT_MARGIN = 10;
	private static Component parent = null;
	private static Font font = null;
	
	public ScrollColumnHeader(Component parent, String label) {
		super();
		this.parent = parent;
		this.label = label;
		FontMetrics fm = getFontMetrics(UIManager.getFont("TextField.font"));
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		// Width 1 leaves the width to the layout, and the height is ascent plus descent, which is
		// one line of the text field font.
		setPreferredSize(new Dimension(1, ascent + descent));	
	}

	public void paintComponent(Graphics g) {
		g.setFont(UIManager.getFont("TextField.font"));
		FontMetrics fm = g.getFontMetrics(); 
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		setPreferredSize(new Dimension(1, ascent + descent));	
			
		g.setColor(bgColor);
		Rectangle bounds = g.getClipBounds();
		// Only the clip area is filled, so a partial repaint covers just the damaged region.
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(textColor);
		// A baseline at y=ascent puts the top of the text at the strip's top edge, and x is the
		// fixed 10-pixel LEFT_MARGIN.
		g.drawString(label, LEFT_MARGIN, ascent);
	}
}
