/*
 * Renders CustomTreeNode cells in a JTree and picks their icons from three things: whether both
 * the tree and the node are enabled, whether the cell is a leaf, an expanded folder or a collapsed
 * folder, and whether a mandatory node has a value. Mandatory nodes show red variants without a
 * value and green variants with one. The disabled path shows plain icons when only the tree is
 * disabled and greyed icons when the node itself is disabled. Folders at depth 2 and 3 also get
 * hint tooltips.
 */
package com.torvevia.tree;

import com.torvevia.biservice.helper.Helper;
import com.torvevia.biservice.ui.WSCDSUIHelper;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CustomRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	protected Icon disabledLeafIcon;

	protected Icon disabledOpenIcon;

	protected Icon disabledClosedIcon;

	protected Icon missing_red;

	protected Icon missing_green;

	protected Icon folder_missing_red;

	protected Icon folder_missing_green;

	protected Icon folderopen_missing_red;

	protected Icon folderopen_missing_green;

	public CustomRenderer() {
		// Greyed versions of the look-and-feel leaf, open and closed icons serve as disabled
		// icons; the six marker icons are loaded through Helper.
		this(new GraydIcon(UIManager.getIcon("Tree.leafIcon")), new GraydIcon(UIManager.getIcon("Tree.openIcon")), new GraydIcon(UIManager.getIcon("Tree.closedIcon")),
				Helper.getHelper().getIcon("/com/torvevia/biservice/icons/missing_red.png"), Helper.getHelper().getIcon("/com/torvevia/biservice/icons/missing_green.png"),
				Helper.getHelper().getIcon("/com/torvevia/biservice/icons/folder_missing_red.png"), Helper.getHelper().getIcon("/com/torvevia/biservice/icons/folder_missing_green.png"),
				Helper.getHelper().getIcon("/com/torvevia/biservice/icons/folderopen_missing_red.png"),
				Helper.getHelper().getIcon("/com/torvevia/biservice/icons/folderopen_missing_green.png"));
	}

	public CustomRenderer(Icon disabledLeafIcon, Icon disabledOpenIcon, Icon disabledClosedIcon, Icon missing_red, Icon missing_green, Icon folder_missing_red, Icon folder_missing_green,
			Icon folderopen_missing_red, Icon folderopen_missing_green) {
		setDisabledLeafIcon(disabledLeafIcon);
		setDisabledOpenIcon(disabledOpenIcon);
		setDisabledClosedIcon(disabledClosedIcon);
		setmissing_redIcon(missing_red);
		setmissing_greenIcon(missing_green);
		setfolder_missing_redIcon(folder_missing_red);
		setfolder_missing_greenIcon(folder_missing_green);
		setfolderopen_missing_redIcon(folderopen_missing_red);
		setfolderopen_missing_greenIcon(folderopen_missing_green);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setText(tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus));
		if (sel) {
			setForeground(getTextSelectionColor());
		} else {
			setForeground(getTextNonSelectionColor());
		}
		boolean treeEnabled = tree.isEnabled();
		// Every value must be a CustomTreeNode; any other node type makes these casts throw
		// ClassCastException.
		boolean nodeEnabled = ((CustomTreeNode) value).isEnabled();
		boolean enabled = treeEnabled && nodeEnabled;
		setEnabled(enabled);

		boolean mandatory = ((CustomTreeNode) value).isMandatory();
		boolean hasvalue = ((CustomTreeNode) value).getValue();
		int level = ((CustomTreeNode) value).getLevel();
		// JTree shows the tooltip set by a renderer only after the tree is registered with the
		// shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);
		// Levels count from the root at 0: a non-leaf at depth 2 gets the add hint, one at depth 3
		// gets the copy hint, and leaves and other depths get none.
		setToolTipText((leaf) ? null : (level == 2) ? WSCDSUIHelper.RIGHT_CLICK_TO_ADD
				: (level == 3) ? WSCDSUIHelper.RIGHT_CLICK_TO_COPY : null);
		if (enabled) {
			// The inherited selected flag controls whether the selection background is painted
			// behind the cell.
			this.selected = sel;
			if (leaf) {

				// For example, a mandatory leaf without a value shows missing_red, and once its
				// value flag is set it shows missing_green.
				if (mandatory) {
					if (!hasvalue)
						setIcon(missing_red);
					else
						setIcon(missing_green);
				} else {
					setIcon(getLeafIcon());
				}
			} else if (expanded) {
				if (mandatory) {
					if (!hasvalue)
						setIcon(folderopen_missing_red);
					else
						setIcon(folderopen_missing_green);
				} else {
					setIcon(getOpenIcon());
				}
			} else {
				if (mandatory) {
					if (!hasvalue)
						setIcon(folder_missing_red);
					else
						setIcon(folder_missing_green);
				} else {
					setIcon(getClosedIcon());
				}
			}
		} else {
			// Disabled cells never paint the selection background, even when the row is selected.
			selected = false;
			// Show icons as if unselected.
			if (leaf) {
				// A disabled label paints its disabled icon, so a node that is enabled inside a
				// disabled tree still shows its normal icon; a disabled node gets the greyed one.
				if (nodeEnabled) {
					setDisabledIcon(getLeafIcon());
				} else {
					setDisabledIcon(disabledLeafIcon);
				}
			} else if (expanded) {
				if (nodeEnabled) {
					setDisabledIcon(getOpenIcon());
				} else {
					setDisabledIcon(disabledOpenIcon);
				}
			} else {
				if (nodeEnabled) {
					setDisabledIcon(getClosedIcon());
				} else {
					setDisabledIcon(disabledClosedIcon);
				}
			}
		}
		return this;
	}

	public void setDisabledLeafIcon(Icon newIcon) {
		disabledLeafIcon = newIcon;
	}

	public void setDisabledOpenIcon(Icon newIcon) {
		disabledOpenIcon = newIcon;
	}

	public void setDisabledClosedIcon(Icon newIcon) {
		disabledClosedIcon = newIcon;
	}

	public void setmissing_redIcon(Icon newIcon) {
		missing_red = newIcon;
	}

	public void setmissing_greenIcon(Icon newIcon) {
		missing_green = newIcon;
	}

	public void setfolder_missing_redIcon(Icon newIcon) {
		folder_missing_red = newIcon;
	}

	public void setfolder_missing_greenIcon(Icon newIcon) {
		folder_missing_green = newIcon;
	}

	public void setfolderopen_missing_redIcon(Icon newIcon) {
		folderopen_missing_red = newIcon;
	}

	public void setfolderopen_missing_greenIcon(Icon newIcon) {
		folderopen_missing_green = newIcon;
	}
}
