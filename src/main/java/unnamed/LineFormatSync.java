/*
 * Copies a connection's formatting between a settings dialog tree and two model objects. link is
 * drawn with sides, colours, font and text; edge stores positions, criteria, probability and RGB
 * values. attach reads each dialog node that exists into both objects, lays out the connections at
 * both ends again and refreshes the sheet. detach writes the current values back into the dialog
 * tree. All state is the six references passed to the constructor, and both methods share them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public final class LineFormatSync extends NullHandler {

	public LineFormatSync(DocumentTabs sheet,
			ProcessDocumentWriter validator, AppContext context,
			Relationship link, Transition edge, BaseRecord publisher) {
		this.context = context;
		this.sheet = sheet;
		this.validator = validator;
		this.link = link;
		this.edge = edge;
		this.publisher = publisher;
	}

	public final void attach(ComponentNode attrNode) {
		ComponentNode startNode = attrNode == null ? null : attrNode
				.findByKey("KrStart00");
		ComponentNode endNode = attrNode == null ? null : attrNode
				.findByKey("DlPrEnd00");

		// Sync link endpoints
		if (startNode != null) {
			// Sides come from the selected NamedKey's key parsed as an int. When only one of the
			// two nodes exists, its value sets both ends, so a lone start of 3 gives both sides 3.
			int startPos = StringUtils.toInt((Object) ((NamedKey) startNode.getValue())
					.getKey());
			link.setFromSide((byte) startPos);
			edge.setFromPosition(startPos);
			if (endNode == null) {
				link.setToSide((byte) startPos);
				edge.setToPosition(startPos);
			}
		}

		if (endNode != null) {
			int endPos = StringUtils.toInt((Object) ((NamedKey) endNode.getValue())
					.getKey());
			link.setToSide((byte) endPos);
			edge.setToPosition(endPos);
			if (startNode == null) {
				link.setFromSide((byte) endPos);
				edge.setFromPosition(endPos);
			}
		}

		// Sync criteria/condition
		if (attrNode != null) {
			// Criteria are rebuilt from the _PF004 selection and the _PF005 text. They are then
			// copied into the link caption, and into its visible text only when showCriteria is
			// on.
			edge.setCriteria(SelectionUpdater.renameEntry(attrNode
					.findByKey("_PF004"), edge.condition, StringUtils
					.toStringOrEmpty(attrNode.getChildValue("_PF005"))));
			link.caption = StringUtils.toStringOrEmpty((Object) edge.criteria);

			ProcessSettings opts = context.focusTemplateBar();
			if (opts.showCriteria) {
				link.setText(StringUtils.toStringOrEmpty((Object) edge.criteria));
			}

			// Sync colors
			ComponentNode colorNode = attrNode.findByKey("MpColor00");
			Object rawColor = colorNode == null ? null : colorNode.getValue();
			Color bgColor = (Color) rawColor;
			Color defColor = null;

			boolean isModern = context.focusTemplateBar().modernLayout;
			// The default line colour is UiTheme.colorDimGray in the modern layout and black
			// otherwise.
			defColor = isModern ? UiTheme.colorDimGray : Color.black;

			int bgRgb = 0;
			// bgRgb is 0 when no colour is chosen or the choice equals the default, and then the
			// link shows the default while the edge stores 0. Picking dim gray in the modern
			// layout therefore stores 0, while any other colour stores its getRGB.
			if ((bgRgb = bgColor == null ? 0
					: (bgColor != null && !bgColor.equals(defColor) ? bgColor
							.getRGB() : 0)) == 0) {
				bgColor = defColor;
			}

			link.setForeground(bgColor);
			edge.setColor(bgRgb);

			// Check text color
			boolean separateTextColor = true;
			ComponentNode flagNode = attrNode.findByKey("_F003");
			// A missing _F003 node yields the non-blank "false", so the text colour follows the
			// line colour as well. Only a null or blank addToParent attribute keeps a separate
			// text colour.
			String flagVal = flagNode == null ? "false"
					: flagNode.getAttribute(PropertyKey.addToParent);
			if (flagVal != null && !StringUtils.isBlank(flagVal)) {
				separateTextColor = false;
			}

			if (!separateTextColor) {
				link.setTextColor(bgColor);
				edge.setTextColor(bgRgb);
			}

			// Sync line distance
			ComponentNode distNode = attrNode.findByKey("DlLineD01");
			if (distNode != null) {
				byte dist = StringUtils.toByte(distNode.getValue());
				link.setLineLength(dist);
				edge.setDistance(dist);
			}

			// Sync probability
			ComponentNode probNode = attrNode.findByKey("DlProba00");
			if (probNode != null) {
				edge.setProbability(StringUtils.toDouble(probNode.getValue()));
			}

			// Sync line width
			ComponentNode widthNode = attrNode.findByKey("M3Width06");
			if (widthNode != null) {
				byte width = StringUtils.toByte(widthNode.getValue());
				link.setMargin(width);
				edge.setWidth(width);
			}

			// Sync font
			Font newFont = null;
			ComponentNode fontRoot = attrNode;
			// Family, style and size come from DlSchrA00, DlSchS00 and DlSchG00, in the order of
			// Font's constructor. Since fontRoot is attrNode, a font is always built inside this
			// block.
			newFont = fontRoot == null ? null : (new Font(StringUtils
					.toStringOrEmpty(fontRoot.getChildValue("DlSchrA00")),
					StringUtils.toInt(fontRoot.getChildValue("DlSchS00")),
					StringUtils.toInt(fontRoot.getChildValue("DlSchG00"))));
			if (newFont != null) {
				link.setFont(newFont);
				edge.setFont(KernResources.fontToString(newFont, (byte) 0));
			}

			// Text color sync
			if (separateTextColor) {
				Color txtColor = null;

				ComponentNode textColorNode = attrNode.findByKey("DlColor03");
				Object rawTextColor = textColorNode == null ? null
						: textColorNode.getValue();
				txtColor = rawTextColor instanceof Color ? ((Color) rawTextColor)
						: null;

				// The default text colour is charcoal in the modern layout. As with the line
				// colour, a choice equal to the default is stored on the edge as 0.
				Color txtDefaultColor = isModern ? UiTheme.colorCharcoal
						: Color.black;

				if (txtColor != null && !txtColor.equals(txtDefaultColor)) {
					link.setTextColor(txtColor);
					edge.setTextColor(txtColor.getRGB());
				} else {
					link.setTextColor(txtDefaultColor);
					edge.setTextColor(0);
				}
			}

			// Update edge pairs and refresh layout
			FlowLink startEdge = publisher
					.getFlowLink(publisher.getRecordAt(edge.fromActivity));
			FlowLink endEdge = publisher
					.getFlowLink(publisher.getRecordAt(edge.toActivity));
			validator.layoutConnections(sheet, publisher, startEdge);

			if (startEdge == null || !startEdge.equals(endEdge)) {
				validator.layoutConnections(sheet, publisher, endEdge);
			}

			link.updateRoute();
			sheet.refreshLayout();

		}
	}

	/**
	 * Mirrors attach. It fills both side lists and writes label, criteria, colours, distance,
	 * probability, width and font into templateNode. A null colour is written as the layout's
	 * default.
	 */
	public final void detach(ComponentNode templateNode) {
		if (templateNode != null) {
			ComponentNode startSpinner = templateNode.findByKey("KrStart00");
			ComponentNode endSpinner = templateNode.findByKey("DlPrEnd00");
			// Each list's shape depends on whether the other spinner exists.
			fillOptionList(startSpinner, link.fromSide, endSpinner != null, true);
			fillOptionList(endSpinner, link.toSide, startSpinner != null, false);

			// Label the edge as end or start
			if (edge.end) {
				templateNode.setChildAttribute("_PF002", PropertyKey.label,
						"M3EndCr00");
			} else if (edge.start) {
				templateNode.setChildAttribute("_PF002", PropertyKey.label,
						"M3Start00");
			}

			templateNode.setChildValue("_PF005", (Object) StringUtils.toStringOrEmpty((Object) edge.criteria));
			SelectionUpdater.applySelection(templateNode.findByKey("_PF004"),
					edge.condition, StringUtils.toStringOrEmpty((Object) edge.criteria), context.getStrings()
							.getLanguage2(), context.getStrings());

			// Sync values over
			ProcessSettings settings = context.focusTemplateBar();
			boolean isModern = settings.modernLayout;

			Color fg = link.foreground;
			templateNode
					.setChildValue("MpColor00", fg == null ? (isModern ? UiTheme.colorDimGray
							: Color.black)
							: fg);

			templateNode.setChildValue("DlLineD01",
					(Object) String.valueOf(link.lineLength));
			templateNode.setChildValue("DlProba00",
					(Object) StringUtils.formatNumber(edge.probability));
			templateNode.setChildValue("M3Width06", (Object) String.valueOf(link.displayMode));

			Font font = link.font;
			ComponentNode fontNode = templateNode;
			// Font values go to the keys attach reads, with the style boxed through
			// ExceptionFactory.
			if (templateNode != null && font != null) {
				fontNode.setChildValue("DlSchrA00", (Object) font.getFamily());
				fontNode.setChildValue("DlSchG00", (Object) String.valueOf(font.getSize()));
				fontNode.setChildValue("DlSchS00", ExceptionFactory.getInstance().box(
						font.getStyle()));
			}

			ComponentNode textNode = templateNode.findByKey("DlColor03");
			if (textNode != null) {
				Color tc = link.textColor;
				textNode
						.setValueObject(tc == null ? (isModern ? UiTheme.colorCharcoal
								: Color.black)
								: tc);
			}
		}
	}

	/**
	 * Builds options keyed "1" to "12". Odd keys are always included; 2, 6 and 10 only with
	 * includeStart or includeEnd; 4, 8 and 12 only with includeStart or without includeEnd. With
	 * includeStart the array holds 12 options, otherwise exactly 9; includeEnd alone gives 1, 2,
	 * 3, 5, 6, 7, 9, 10 and 11. The option whose key equals selectedValue becomes the value before
	 * the list is set. If none matches, the value is left unchanged.
	 */
	private static void fillOptionList(ComponentNode node, int selectedValue,
			boolean includeStart, boolean includeEnd) {
		if (node != null) {
			int index = 0;
			NamedKey items[];
			NamedKey opts[] = items = new NamedKey[includeStart ? 12 : 9];
			opts[index++] = new NamedKey(Resources
					.getString("KrStart01"), "1");
			if (includeStart || includeEnd) {
				opts[index++] = new NamedKey(Resources
						.getString("KrStart02"), "2");
			}
			opts[index++] = new NamedKey(Resources
					.getString("KrStart03"), "3");
			if (includeStart || !includeEnd) {
				opts[index++] = new NamedKey(Resources
						.getString("KrStart04"), "4");
			}
			opts[index++] = new NamedKey(Resources
					.getString("KrStart05"), "5");
			if (includeStart || includeEnd) {
				opts[index++] = new NamedKey(Resources
						.getString("KrStart06"), "6");
			}
			opts[index++] = new NamedKey(Resources
					.getString("KrStart07"), "7");
			if (includeStart || !includeEnd) {
				opts[index++] = new NamedKey(Resources
						.getString("KrStart08"), "8");
			}
			opts[index++] = new NamedKey(Resources
					.getString("KrStart09"), "9");
			if (includeStart || includeEnd) {
				opts[index++] = new NamedKey(Resources.getString("KrStart10"),
						"10");
			}
			opts[index++] = new NamedKey(Resources
					.getString("KrStart11"), "11");
			if (includeStart || !includeEnd) {
				opts[index++] = new NamedKey(Resources.getString("KrStart12"),
						"12");
			}
			for (int j = 0; j < index; j++) {
				if (StringUtils.toInt((Object) opts[j].getKey()) == selectedValue) {
					node.setValueObject(opts[j]);
					break;
				}
			}

			node.setValues(opts);
		}
	}

	AppContext context;
	DocumentTabs sheet;
	ProcessDocumentWriter validator;
	Relationship link;
	Transition edge;
	BaseRecord publisher;
}
