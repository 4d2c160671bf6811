/*
 * Applies a ComponentNode's attributes to a Swing component and returns the container that should
 * stand for it in the parent. configureComponent works in a fixed order: border and focus
 * settings, then a "type" that may wrap the component with a label panel or add label and
 * component straight into the parent's GridBagLayout, then flow-layout wrapping, then the
 * superclass, whose return value is then sized, wrapped, coloured and used for layout-group row
 * heights. Each wrapping step reassigns the container, so later steps act on the outermost panel.
 * Components that are not JComponents go only to the superclass.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SwingComponentBuilder extends ComponentFactory {
   
   /**
    * Zero insets shared by every grid bag constraint built without a usable insets attribute; it
    * is one instance, so changing its fields would change all of them.
    */
   public static final Insets NO_INSETS = new Insets( 0, 0, 0, 0 );
   
   /**
    * Returns false, so prefWidth and prefHeight replace the preferred size outright; a subclass
    * returning true keeps the larger of the given and current size in each dimension unless
    * setPreferredSize is true.
    */
   protected boolean isPreserveSize( ) {
      return false;
   }
   
   public String getComponentClassName( ) {
      return "javax.swing.JComponent";
   }
   
   /**
    * The container argument is what the parent will hold and may already wrap the component; null
    * means the component itself. The returned container is the outermost wrapper built here or by
    * the superclass, which can differ from the component.
    */
   public Container configureComponent( final Component component, final ComponentNode componentNode, Container container, final HelpEventListener helpListener, final Object dataObject ) {
      Container result;
      if ( component instanceof JComponent ) {
         final JComponent component2 = (JComponent)component;
         if ( container == null ) {
            container = component2;
         }
         // nullBorder removes the current border first; a border attribute handled below still
         // sets a new one.
         if ( StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.nullBorder ) ) ) {
            component2.setBorder( null );
         }
         String s = componentNode.getAttribute( PropertyKey.border );
         final String emptyBorder = componentNode.getAttribute( PropertyKey.emptyBorder );
         if ( s != null || emptyBorder != null ) {
            // border wins as the title text; emptyBorder supplies it only when border is absent.
            final String text = ( s == null ) ? StringUtils.toStringOrEmpty( emptyBorder ) : s;
            String displayName;
            // With format "plain" the text is shown as written; otherwise it is treated as a key
            // and translated.
            if ( "plain".equals( componentNode.getAttribute( PropertyKey.format) ) ) {
               displayName = text;
            }
            else {
               displayName = ComponentNode.translate( text );
            }
            // A plain TitledBorder is used only when there is neither a borderIcon nor an
            // emptyBorder; every other case draws the title with a TitledBorderLabel, which can
            // carry an icon.
            if ( componentNode.getAttribute( PropertyKey.borderIcon) == null && emptyBorder == null ) {
               // In this branch emptyBorder is null, so border must be set and the first argument
               // is null, which makes TitledBorder use the look-and-feel's default border.
               TitledBorder titledBorder = BorderFactory.createTitledBorder( ( s == null ) ? BorderFactory.createEmptyBorder() : null, displayName);
               final ComponentNode componentNode2;
               final TitledBorder titledBorder2;
               if ( ( titledBorder2 = titledBorder ) != null ) {
                  final String attribute = ( componentNode2 = componentNode ).getAttribute( PropertyKey.font);
                  final int f = StringUtils.toInt( componentNode2.getAttribute( PropertyKey.fontSize) );
                  // Title font: fontSize alone resizes the current title font; with neither
                  // attribute the default font is used when one exists; a font attribute builds a
                  // new Font with a positive fontSize replacing its size token. For example
                  // "Dialog;1;12" with fontSize 14 gives bold Dialog at 14, and then the size
                  // token may be left out; without fontSize all three tokens must be present.
                  if ( attribute == null && f > 0 ) {
                     titledBorder2.setTitleFont( titledBorder2.getTitleFont().deriveFont( (float)f ) );
                  }
                  else if ( attribute == null ) {
                     if ( ComponentNode.getDefaultFont() != null ) {
                        titledBorder2.setTitleFont( ComponentNode.getDefaultFont() );
                     }
                  }
                  else {
                     // font attribute format: name;style;size
                     final StringTokenizer stringTokenizer = new StringTokenizer( attribute, ";" );
                     titledBorder2.setTitleFont( new Font( stringTokenizer.nextToken(), StringUtils.toInt( stringTokenizer.nextToken() ), ( f > 0 ) ? f : StringUtils.toInt( stringTokenizer.nextToken() ) ) );
                  }
               }
               component2.setBorder( titledBorder );
            }
            else {
               final String iconWidth = componentNode.getAttribute( PropertyKey.iconWidth );
               final String iconHeight;
               Icon icon;
               // The icon is scaled to iconWidth by iconHeight only when both are given; otherwise
               // it loads at its own size, except that an emptyBorder gets no icon.
               if ( ( iconHeight = componentNode.getAttribute( PropertyKey.iconHeight) ) != null && iconWidth != null ) {
                  icon = IconLoader.loadIcon( componentNode.getAttribute( PropertyKey.borderIcon), StringUtils.toInt( iconWidth ), StringUtils.toInt( iconHeight ) );
               }
               else {
                  if ( componentNode.getAttribute( PropertyKey.emptyBorder) == null ) {
                     icon = IconLoader.loadIcon(componentNode.getAttribute(PropertyKey.borderIcon));
                  }
                  else {
                     icon = null;
                  }
               }
               final TitledBorderLabel titledBorderLabel;
               // The third argument is true only without emptyBorder, and topSpacing is passed
               // through as a number before applyFont runs on the new border.
               applyFont( titledBorderLabel = new TitledBorderLabel( displayName, icon, componentNode.getAttribute( PropertyKey.emptyBorder) == null, StringUtils.toInt( componentNode.getAttribute( PropertyKey.topSpacing) ) ), componentNode );
               component2.setBorder( titledBorderLabel );
            }
         }
         if ( ( s = componentNode.getAttribute( PropertyKey.focusable) ) != null ) {
            PlatformHooks.getInstance().onComponentChanged( component2, StringUtils.toBoolean( s ) );
         }
         // Runs after the titled border, so a lineBorder replaces it, and a bevelBorder below
         // replaces both. An empty colour (the masks' "no mark") keeps the field's own border.
         if ( ( s = componentNode.getAttribute( PropertyKey.lineBorder) ) != null && s.length() > 0 ) {
            component2.setBorder( BorderFactory.createLineBorder( parseColor( s ) ) );
         }
         if ( ( s = componentNode.getAttribute( PropertyKey.bevelBorder) ) != null ) {
            component2.setBorder( "LOWERED".equals( s ) ? BorderFactory.createLoweredBevelBorder() : BorderFactory.createRaisedBevelBorder() );
         }
         // A scroll pane container and both of its scroll bars are passed false through the same
         // hook used for focusable above.
         if ( container instanceof JScrollPane ) {
            final JScrollPane component3 = (JScrollPane)container;
            PlatformHooks.getInstance().onComponentChanged( component3, false );
            PlatformHooks.getInstance().onComponentChanged( component3.getVerticalScrollBar(), false );
            PlatformHooks.getInstance().onComponentChanged( component3.getHorizontalScrollBar(), false );
         }
         final String attribute3;
         // visible defaults to true when the attribute is absent; it is applied only to the
         // grid-bag label below and to the EMPTY wrapper at the end of this block.
         final boolean b = ( attribute3 = componentNode.getAttribute( PropertyKey.visible) ) == null || StringUtils.toBoolean( attribute3 );
         final String s2;
         if ( ( s2 = componentNode.getAttribute( PropertyKey.type) ) != null ) {
            // Wrapping happens only for type values starting with "default", and only when
            // addToParent is absent or true; otherwise the container stays as given.
            if ( s2.startsWith( "default" ) && ( componentNode.getAttribute( PropertyKey.addToParent) == null || StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.addToParent) ) ) ) {
               JPanel panel2 = null;
               if ( "default.BorderLayout".equals( s2 ) ) {
                  final JPanel panel;
                  ( panel = ( panel2 = new JPanel() ) ).setLayout( new BorderLayout( 4, 4 ) );
                  // The label sits above the component, with 4 pixel gaps.
                  panel.add( this.createLabel( componentNode, component2 ), "North" );
                  panel.add( container, "Center" );
               }
               else if ( !"default.GridBagLayout".equals( s2 ) && !"default.GridBagLayout.Flow".equals( s2 ) && !"default.GridBagLayout.row".equals( s2 ) ) {
                  if ( "default.BorderLayout.WEST".equals( s2 ) ) {
                     final JPanel panel3;
                     ( panel3 = ( panel2 = new JPanel() ) ).setLayout( new BorderLayout( 4, 4 ) );
                     panel3.add( this.createLabel( componentNode, component2 ), "West" );
                     panel3.add( container, "Center" );
                  }
                  else if ( "default.GridLayout.EMPTY".equals( s2 ) ) {
                     ( panel2 = new JPanel( new GridLayout() ) ).setOpaque( false );
                     panel2.add( container );
                     container = panel2;
                  }
                  else {
                     // Every other "default" type, "default" itself included, puts label and
                     // component in one row of two equal grid cells, or stacks them top to bottom
                     // for "default.Y_AXIS"; the label sits in a left-aligned flow panel so it
                     // keeps its preferred size.
                     final JPanel panel4 = new JPanel();
                     if ( "default.Y_AXIS".equals( s2 ) ) {
                        panel4.setLayout( new BoxLayout( panel4, 1 ) );
                     }
                     else {
                        panel4.setLayout( new GridLayout( 1, 2 ) );
                     }
                     final JPanel panel5;
                     ( panel5 = new JPanel( new FlowLayout( 0 ) ) ).setOpaque( false );
                     panel5.add( this.createLabel( componentNode, component2 ) );
                     panel4.add( panel5 );
                     // Without keepPreferredSize the component fills its cell, except that text
                     // fields and combo boxes go to the North of a border panel, which keeps their
                     // preferred height while the width stretches; with keepPreferredSize a
                     // left-aligned flow panel keeps the component at its preferred size.
                     if ( componentNode.getAttribute( PropertyKey.keepPreferredSize) == null ) {
                        if ( !( component2 instanceof JTextField ) && !( component2 instanceof JComboBox) ) {
                           panel4.add( container );
                        }
                        else {
                           final JPanel panel6;
                           ( panel6 = new JPanel( new BorderLayout( 4, 4 ) ) ).setOpaque( false );
                           panel6.add( container, "North" );
                           panel4.add( panel6 );
                        }
                     }
                     else {
                        final JPanel panel7;
                        ( panel7 = new JPanel( new FlowLayout( 0 ) ) ).setOpaque( false );
                        panel7.add( container );
                        panel4.add( panel7 );
                     }
                     // Placing the row at North keeps it at its preferred height at the top of
                     // whatever space the parent gives.
                     final JPanel panel8 = new JPanel( new BorderLayout( 4, 4 ) );
                     panel4.setOpaque( false );
                     panel8.add( panel4, "North" );
                     panel2 = panel8;
                  }
               }
               else {
                  // The "row" type adds only the component, with no label; the other two add a
                  // label cell first.
                  final boolean equals = "default.GridBagLayout.row".equals( s2 );
                  // label and component are added directly to the parent's grid bag layout
                  final Container parentContainer;
                  // The parent node's component must be a Container; if it has another layout
                  // manager, a GridBagLayout replaces it.
                  if ( !( ( parentContainer = (Container)componentNode.getParent2().getComponent2() ).getLayout() instanceof GridBagLayout ) ) {
                     parentContainer.setLayout( new GridBagLayout() );
                  }
                  final GridBagLayout gridBagLayout = (GridBagLayout)parentContainer.getLayout();
                  final GridBagConstraints gridBagConstraints = new GridBagConstraints();
                  // fill: absent or HORIZONTAL gives 2 (HORIZONTAL), BOTH gives 1, VERTICAL gives
                  // 3, and any other value 0 (NONE).
                  if ( ( s = componentNode.getAttribute( PropertyKey.fill) ) == null ) {
                     gridBagConstraints.fill = 2;
                  }
                  else if ( "BOTH".equals( s ) ) {
                     gridBagConstraints.fill = 1;
                  }
                  else if ( "VERTICAL".equals( s ) ) {
                     gridBagConstraints.fill = 3;
                  }
                  else if ( "HORIZONTAL".equals( s ) ) {
                     gridBagConstraints.fill = 2;
                  }
                  else {
                     gridBagConstraints.fill = 0;
                  }
                  gridBagConstraints.weightx = StringUtils.toDouble( componentNode.getAttribute( PropertyKey.weightX) );
                  double c;
                  // weightY is used only when positive; otherwise weighty keeps its default 0.
                  if ( ( c = StringUtils.toDouble( componentNode.getAttribute( PropertyKey.weightY) ) ) > 0.0 ) {
                     gridBagConstraints.weighty = c;
                  }
                  final String[] array;
                  // insets need at least four parts, in top, left, bottom, right order; with
                  // fewer, or none, the cell has zero insets.
                  if ( componentNode.getAttribute( PropertyKey.insets) != null && ( array = ComponentNode.splitPath( componentNode.getAttribute( PropertyKey.insets), false ) ) != null && array.length > 3 ) {
                     gridBagConstraints.insets = new Insets( StringUtils.toInt( array[0] ), StringUtils.toInt( array[1] ), StringUtils.toInt( array[2] ), StringUtils.toInt( array[3] ) );
                  }
                  else {
                     gridBagConstraints.insets = SwingComponentBuilder.NO_INSETS;
                  }
                  final int f2;
                  // Only a positive gridHeight is used; otherwise the default height of one cell
                  // stays.
                  if ( ( f2 = StringUtils.toInt( componentNode.getAttribute( PropertyKey.gridHeight) ) ) > 0 ) {
                     gridBagConstraints.gridheight = f2;
                  }
                  if ( equals ) {
                     final int f3 = StringUtils.toInt( componentNode.getAttribute( PropertyKey.gridWidth) );
                     // A gridWidth below 1 becomes 0, which is GridBagConstraints.REMAINDER, so
                     // the component ends the row; gridWidth 2 spans two cells.
                     gridBagConstraints.gridwidth = ( ( f3 < 1 ) ? 0 : f3 );
                  }
                  else {
                     gridBagConstraints.gridwidth = 1;
                     // The label's weightx is kept only within (0, 1]; anything else becomes 0.1.
                     if ( gridBagConstraints.weightx > 1.0 || gridBagConstraints.weightx <= 0.0 ) {
                        gridBagConstraints.weightx = 0.1;
                     }
                     final JLabel label;
                     ( label =  this.createLabel( componentNode, component2 ) ).setVisible( b );
                     gridBagLayout.setConstraints( label, gridBagConstraints );
                     parentContainer.add( label );
                     // setConstraints stores a copy, so the same object can be changed for the
                     // component: gridwidth 0 (REMAINDER) ends the row and the component takes the
                     // rest of the weight, e.g. weightX 0.3 gives label 0.3 and component 0.7,
                     // while weightX 0 or 2 gives 0.1 and 0.9.
                     gridBagConstraints.gridwidth = 0;
                     gridBagConstraints.weightx = 1.0 - gridBagConstraints.weightx;
                  }
                  // Flow wraps the component in a transparent left-aligned panel with 5 pixel
                  // horizontal and no vertical gaps, and that panel goes into the grid.
                  if ( "default.GridBagLayout.Flow".equals( s2 ) ) {
                     final JPanel panel9;
                     ( panel9 = new JPanel( new FlowLayout( 0, 5, 0 ) ) ).setOpaque( false );
                     panel9.add( container );
                     container = panel9;
                     gridBagLayout.setConstraints( container, gridBagConstraints );
                     parentContainer.add( container );
                  }
                  else {
                     gridBagLayout.setConstraints( container, gridBagConstraints );
                     parentContainer.add( container );
                     // In the labelled case the parent becomes the container passed on, since
                     // label and component now live in it; in the row case the component is passed
                     // on.
                     if ( !equals ) {
                        container = parentContainer;
                     }
                  }
               }
               // Any wrapper panel built above turns transparent and replaces the container; the
               // grid-bag branches leave panel2 null.
               final JPanel panel10 = panel2;
               if ( panel2 != null ) {
                  panel2.setOpaque( false );
                  container = panel10;
               }
            }
            // An invisible EMPTY type hides its wrapper panel; the other wrapped types are not
            // hidden here.
            if ( !b && "default.GridLayout.EMPTY".equals(s2) ) {
               container.setVisible(false);
            }
         }
         final String s3;
         final String[] array2;
         // emptyBorderInsets puts an empty border, in top, left, bottom, right order, on the
         // outermost container; when that is the component, it replaces the border set above.
         // Fewer than four parts does nothing.
         if ( ( s3 = componentNode.getAttribute( PropertyKey.emptyBorderInsets ) ) != null && container instanceof JComponent && ( array2 = ComponentNode.splitPath( s3, false ) ) != null && array2.length > 3 ) {
            ((JComponent)container).setBorder( BorderFactory.createEmptyBorder( StringUtils.toInt( array2[0] ), StringUtils.toInt( array2[1] ), StringUtils.toInt( array2[2] ), StringUtils.toInt( array2[3] ) ) );
         }
         final String s4;
         // toolTipKey is translated and set before the help check below, so it wins over the
         // generic help tooltip.
         if ( ( s4 = componentNode.getAttribute( PropertyKey.toolTipKey) ) != null ) {
            component2.setToolTipText( ComponentNode.translate( s4 ) );
         }
         final String s5;
         if ( ( s5 = componentNode.getAttribute( PropertyKey.flowLayout) ) != null ) {
            FlowLayout flowLayout;
            // "RIGHT.empty" is right-aligned with no gaps, "RIGHT" right-aligned, "CENTER"
            // centred, and any other value left-aligned, using alignment codes 2, 1 and 0.
            if ( "RIGHT.empty".equals( s5 ) ) {
               flowLayout = new FlowLayout( 2, 0, 0 );
            }
            else if ( "RIGHT".equals( s5 ) ) {
               flowLayout = new FlowLayout( 2 );
            }
            else if ( "CENTER".equals( s5 ) ) {
               flowLayout = new FlowLayout( 1 );
            }
            else {
               flowLayout = new FlowLayout( 0 );
            }
            final int f4;
            // hgap and vgap replace the layout's gaps only when they parse to 0 or more.
            if ( ( f4 = StringUtils.toInt( componentNode.getAttribute( PropertyKey.hgap) ) ) > -1 ) {
               flowLayout.setHgap( f4 );
            }
            final int f5;
            if ( ( f5 = StringUtils.toInt( componentNode.getAttribute( PropertyKey.vgap) ) ) > -1 ) {
               flowLayout.setVgap( f5 );
            }
            // A JPanel container takes the flow layout itself; any other container is wrapped in a
            // new transparent panel using it, and that panel becomes the container.
            if ( container instanceof JPanel ) {
               ((JPanel)container).setLayout(flowLayout);
            }
            else {
               final JPanel panel11;
               ( panel11 = new JPanel( flowLayout ) ).setOpaque( false );
               panel11.add( container );
               container = panel11;
            }
         }
         // A node with helpPath or helpKey gets a generic translated tooltip, but only when no
         // tooltip was set yet.
         if ( ( componentNode.getAttribute( PropertyKey.helpPath) != null || componentNode.getAttribute( PropertyKey.helpKey) != null ) && component2.getToolTipText() == null ) {
               component2.setToolTipText( ComponentNode.translate( "TxHelp00" ) );
         }
         // From here on result, the superclass's return value, is what gets sized and wrapped,
         // while component2 stays the inner component.
         result = super.configureComponent( component, componentNode, container, helpListener, dataObject );
         final String s6;
         // boxLayout applies only to a JPanel result: "X_AXIS" lays children left to right, any
         // other value top to bottom.
         if ( ( s6  = componentNode.getAttribute( PropertyKey.boxLayout) ) != null && result instanceof JPanel ) {
            result.setLayout(new BoxLayout(result, "X_AXIS".equals(s6) ? 0 : 1));
         }
         // An existing GridBagLayout is kept, so constraints already stored in it survive.
         if ( componentNode.getAttribute( PropertyKey.gridBagLayout) != null && result instanceof JPanel && !( result.getLayout() instanceof GridBagLayout) ) {
            result.setLayout(new GridBagLayout());
         }
         final String s7;
         if ( ( s7 = componentNode.getAttribute( PropertyKey.opaque) ) != null ) {
            component2.setOpaque( StringUtils.toBoolean( s7 ) );
         }
         final String s8;
         // borderLayout wraps result in a new panel at the named region, and that panel becomes
         // the result.
         if ( ( s8 = componentNode.getAttribute( PropertyKey.borderLayout) ) != null ) {
            final JPanel panel12 = new JPanel( new BorderLayout( 4, 4 ) );
            if ( "NORTH".equals( s8 ) ) {
               panel12.add( result, "North" );
            }
            else if ( "SOUTH".equals( s8 ) ) {
               panel12.add( result, "South" );
            }
            else if ( "CENTER".equals( s8 ) ) {
               panel12.add( result, "Center" );
            }
            else if ( "EAST".equals( s8 ) ) {
               panel12.add( result, "East" );
            }
            else if ( "WEST".equals( s8 ) ) {
               panel12.add( result, "West" );
            }
            // When result and component are both panels and none of boxLayout, flowLayout,
            // gridBagLayout or gridLayoutRows is set, a 1x1 grid makes the content fill the
            // result.
            if ( result instanceof JPanel && component2 instanceof JPanel && componentNode.getAttribute( PropertyKey.boxLayout) == null && componentNode.getAttribute( PropertyKey.flowLayout) == null && componentNode.getAttribute( PropertyKey.gridBagLayout) == null && componentNode.getAttribute( PropertyKey.gridLayoutRows) == null) {
               result.setLayout(new GridLayout( 1, 1 ) );
            }
            panel12.setOpaque( StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.opaque) ) );
            result = panel12;
         }
         if (result instanceof JComponent ) {
            JComponent resultComponent = (JComponent)result;
            final String s9 = componentNode.getAttribute( PropertyKey.prefHeight );
            final String s10 = componentNode.getAttribute( PropertyKey.prefWidth );
            if ( s9 != null || s10 != null ) {
               // A missing prefWidth or prefHeight keeps that side of the current preferred size:
               // prefWidth 200 with a current 150x30 gives 200x30. With isPreserveSize true,
               // prefWidth 100 would still give 150x30.
               final Dimension dimension = new Dimension( ( s10 == null ) ? result.getPreferredSize().width : StringUtils.toInt( s10 ), ( s9 == null ) ? result.getPreferredSize().height : StringUtils.toInt( s9 ) );
               if ( this.isPreserveSize() && !StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.setPreferredSize ) ) ) {
                  final Dimension n;
                  dimension.width = Math.max( dimension.width, ( n = resultComponent.getPreferredSize() ).width );
                  dimension.height = Math.max( dimension.height, n.height );
               }
               resultComponent.setPreferredSize( dimension );
            }
            final String s11;
            // Only the first present of maxSize, setMaxMinPref, setPrefHeightToMax,
            // setPrefWidthToMax and extendPreferredSize takes effect.
            if ( ( s11 = componentNode.getAttribute( PropertyKey.maxSize ) ) == null ) {
               if ( componentNode.getAttribute( PropertyKey.setMaxMinPref ) == null ) {
                  if ( componentNode.getAttribute( PropertyKey.setPrefHeightToMax ) == null ) {
                     if ( componentNode.getAttribute( PropertyKey.setPrefWidthToMax ) == null ) {
                        if ( componentNode.getAttribute( PropertyKey.extendPreferredSize ) != null && result instanceof JScrollPane ) {
                           final JScrollPane scrollPane;
                           final Dimension preferredSize;
                           ( preferredSize = result.getPreferredSize() ).width += ( scrollPane = (JScrollPane)result ).getVerticalScrollBar().getPreferredSize().width;
                           final Dimension dimension2 = preferredSize;
                           dimension2.height += scrollPane.getHorizontalScrollBar().getPreferredSize().height;
                           resultComponent.setPreferredSize( dimension2 );
                        }
                     }
                     else {
                        // setPrefWidthToMax caps the maximum width at the preferred width; the
                        // maximum height stays.
                        final Dimension maximumSize = result.getMaximumSize();
                        maximumSize.width = result.getPreferredSize().width;
                        resultComponent.setMaximumSize( maximumSize );
                     }
                  }
                  else {
                     final Dimension maximumSize2 = result.getMaximumSize();
                     // The maximum height becomes the preferred height plus prefHeightAdd; the
                     // maximum width stays.
                     maximumSize2.height = result.getPreferredSize().height + StringUtils.toInt( componentNode.getAttribute( PropertyKey.prefHeightAdd), 0 );
                     resultComponent.setMaximumSize( maximumSize2 );
                  }
               }
               else {
                  // setMaxMinPref pins both maximum and minimum to the preferred size, so layouts
                  // that honour them cannot resize it.
                  resultComponent.setMaximumSize(result.getPreferredSize());
                  resultComponent.setMinimumSize(result.getPreferredSize());
               }
            }
            else {
               // maximum size given as "width,height"
               final int index;
               // 44 is the comma: "300,40" gives a maximum of 300x40, and with setMaxWidthPref the
               // preferred width is capped at 300. A value without a comma is ignored.
               if ( ( index = s11.indexOf( 44 ) ) > -1 ) {
                  final int f = StringUtils.toInt( s11.substring( 0, index ) );
                  resultComponent.setMaximumSize( new Dimension( f, StringUtils.toInt( s11.substring( index + 1 ) ) ) );
                  if ( componentNode.getAttribute( PropertyKey.setMaxWidthPref) != null ) {
                     final Dimension preferredSize2;
                     ( preferredSize2 = resultComponent.getPreferredSize() ).width = Math.min( preferredSize2.width, f );
                     resultComponent.setPreferredSize( preferredSize2 );
                  }
               }
            }
            final String relatedKey;
            final ComponentNode upward;
            // setPrefMaxHeightWith names a node found by findUpward, and the shorter of the two is
            // raised to the taller height, set as preferred and maximum size: result 100x20 with
            // related 80x30 makes the result 100x30, while result 100x40 with related 80x30 makes
            // the related JComponent 80x40. A related component that is not a JComponent is left
            // as is.
            if ( ( upward = ( ( relatedKey = componentNode.getAttribute( PropertyKey.setPrefMaxHeightWith ) ) == null ) ? null : componentNode.findUpward( relatedKey ) ) != null ) {
               final Dimension preferredSize3 = result.getPreferredSize();
               final Dimension preferredSize4;
               if ( ( preferredSize4 = upward.getComponent2().getPreferredSize() ).height > preferredSize3.height ) {
                  preferredSize3.height = preferredSize4.height;
               }
               else if ( upward.getComponent2() instanceof JComponent ) {
                  resultComponent = (JComponent)upward.getComponent2();
                  preferredSize3.width = resultComponent.getPreferredSize().width;
               }
               resultComponent.setPreferredSize( preferredSize3 );
               resultComponent.setMaximumSize( preferredSize3 );
            }
         }
         final Color class1;
         if ( ( class1 = parseColor( componentNode.getAttribute( PropertyKey.background) ) ) != null ) {
            component2.setBackground( class1 );
            final String attribute = componentNode.getAttribute( PropertyKey.type );
            // The background also goes to a wrapping result, except for the EMPTY type.
            if ( !component2.equals( result ) && ( attribute == null || !"default.GridLayout.EMPTY".equals( attribute ) ) ) {
                result.setBackground(class1);
            }
         }
         applyFont( component2, componentNode );
         final Color class2;
         if ( ( class2 = parseColor( componentNode.getAttribute( PropertyKey.foreground) ) ) != null ) {
            // Foreground goes to the result and, when the result is a wrapper, to the component
            // too.
            result.setForeground( class2 );
            if ( !component2.equals( result ) ) {
               component2.setForeground( class2 );
            }
         }
         String[] array3;
         String s12;
         ComponentGrid[] array5;
         // layoutGroup evens row heights across the ComponentGrid layouts named by the listed
         // keys; a key that finds no node, or a node whose component uses another layout, leaves a
         // null slot that is skipped.
         if ( ( s12 = componentNode.getAttribute( PropertyKey.layoutGroup  ) ) != null && ( array3 = ComponentNode.splitPath( s12, false) ) != null ) {
            // entries are "key" or "parentKey,childKey"
            final int length = array3.length;
            array5 = new ComponentGrid[length];
            for ( int i = 0; i < length; ++i) {
               final int index2;
               ComponentNode componentNode3;
               if ( ( index2 = array3[i].indexOf( 44 ) ) == -1 ) {
                  componentNode3 = componentNode.findByKey( array3[i]);
               }
               else {
                  componentNode3 = componentNode.findByKey( array3[i].substring( 0, index2 ) );
                  if ( componentNode3 != null ) {
                     componentNode3 = componentNode3.findByKey( array3[i].substring( index2 + 1 ) );
                  }
               }
               Component component3;
               if ( componentNode3 != null && ( component3 = componentNode3.getComponent2() ) instanceof Container && ( (Container)component3 ).getLayout() instanceof ComponentGrid ) {
                  array5[i] = (ComponentGrid)( (Container)component3 ).getLayout();
               }
            }
            int height;
            // A positive minHeight sets the height; otherwise the smallest maxRowHeight among the
            // found grids is used, so grids with 24 and 30 give 24.
            if ( ( height = StringUtils.toInt( componentNode.getAttribute( PropertyKey.minHeight) ) ) < 1 ) {
               height = Integer.MAX_VALUE;
               for (int j = 0; j < length; ++j) {
                  if ( array5[j] != null ) {
                     height = Math.min( height, array5[j].maxRowHeight() );
                  }
               }
            }
            for ( int k = 0; k < length; ++k) {
               if ( array5[k] != null ) {
                  // Only the first row, cells[0], of each grid is adjusted.
                  for ( int l = 0; l < array5[k].cells[0].length; ++l) {
                     Component component4;
                     if ( ( component4 = ( ( l >= 0 && l < array5[k].cells[0].length ) ? array5[k].cells[0][l] : null ) ) instanceof JComponent ) {
                        final JComponent component5 = (JComponent)component4;
                        final Dimension preferredSize5;
                        ( preferredSize5 = component4.getPreferredSize() ).height = height;
                        component5.setPreferredSize( new Dimension( preferredSize5 ) );
                        // In a BoxLayout cell the border's top and bottom insets come off that
                        // height, and each child, or its first child when that is a JComponent,
                        // gets the cell width and reduced height as minimum size: height 30 with a
                        // 2 pixel border top and bottom gives 26.
                        if ( component5.getLayout() instanceof BoxLayout ) {
                           Insets borderInsets;
                           if ( ( borderInsets = ( ( component5.getBorder() == null ) ? null : component5.getBorder().getBorderInsets( component4 ) ) ) != null ) {
                              preferredSize5.height -= borderInsets.top + borderInsets.bottom;
                           }
                           for (int m = 0; m < component5.getComponentCount(); ++m) {
                              Component component6;
                              if ( ( component6 = component5.getComponent( m ) ) instanceof JComponent ) {
                                 JComponent component7;
                                 if ( ( component7 = (JComponent)component6 ).getComponentCount() > 0 && component7.getComponent( 0) instanceof JComponent ) {
                                    component7 = (JComponent)component7.getComponent( 0 );
                                 }
                                 component7.setMinimumSize(preferredSize5);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         final String s13;
         if ( ( s13 = componentNode.getAttribute( PropertyKey.bold ) ) != null ) {
            // bold runs last, so it overrides any font style set above: true derives a bold (1)
            // font, anything else plain (0), keeping family and size.
            component.setFont(component.getFont().deriveFont(StringUtils.toBoolean(s13) ? 1 : 0));
         }
      }
      else {
         result = super.configureComponent( component, componentNode, container, helpListener, dataObject );
      }
      return result;
   }
   
   /**
    * Returns false, so labels get no trailing colon; a subclass returning true appends ":" to
    * every label createLabel builds.
    */
   protected boolean hasLabelColon() {
      return false;
   }
   
   /**
    * Builds a component's label: display name translated unless format is plain, optional colon,
    * node font, enabled state from the enabled attribute, a mnemonic, and bold unless notNecessary
    * is true. setLabelFor ties it to the component, so the label's mnemonic moves focus there.
    */
   private JLabel createLabel( final ComponentNode componentNode, final Component component ) {
      final String displayName = componentNode.getDisplayName();
      final String attribute;
      final boolean b = ( attribute = componentNode.getAttribute( PropertyKey.format) ) != null && "plain".equals( attribute );
      final JLabel label;
      ComponentFactory.applyFont( label = new JLabel( new StringBuffer().append( b ? displayName : ComponentNode.translate( displayName ) ).append( this.hasLabelColon() ? ":" : "" ).toString() ), componentNode );
      final String attribute2;
      if ( ( attribute2 = componentNode.getAttribute( PropertyKey.enabled) ) != null ) {
         label.setEnabled( StringUtils.toBoolean( attribute2 ) );
      }
      char mnemonic;
      // No mnemonic for plain text or when noMnemonic is true; a zero char from getMnemonic also
      // means none.
      if ( ( mnemonic = ( b || StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.noMnemonic) ) ) ? '\0' : ComponentNode.getMnemonic( displayName ) ) > '\0' ) {
         label.setDisplayedMnemonic( mnemonic );
      }
      if ( !StringUtils.toBoolean( componentNode.getAttribute( PropertyKey.notNecessary) ) ) {
         label.setFont( label.getFont().deriveFont( 1 ) );
      }
      label.setLabelFor( component );
      return label;
   }
   
   /**
    * toolTipText is set as written, untranslated, after the superclass's appearance step, whose
    * return value is passed back unchanged.
    */
   public boolean applyAppearance( final Component c, final ComponentNode componentNode ) {
      final boolean applyAppearance = super.applyAppearance( c, componentNode );
      String s;
      if ( ( s = componentNode.getAttribute( PropertyKey.toolTipText ) ) != null && c instanceof JComponent ) {
         ((JComponent)c).setToolTipText( s );
      }
      return applyAppearance;
   }
   
}
