/*
 * Lists four attribute ids for a flow layout; each index constant gives one attribute's position
 * in that array for reading styled attributes.
 */
package app.ui.flowlayout;

public final class FlowLayoutAttrs {
   public static final int[] FlowLayout = new int[]{2130969047, 2130969126, 2130969137, 2130969143};
   public static final int FlowLayout_itemSpacing = 0;
   public static final int FlowLayout_layout_horizontalSpacing = 1;
   public static final int FlowLayout_layout_verticalSpacing = 2;
   public static final int FlowLayout_lineSpacing = 3;
}
