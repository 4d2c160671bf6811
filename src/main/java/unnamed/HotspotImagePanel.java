/*
 * Abstract dialog that shows a single image and treats a round region near its bottom edge as a
 * button. Hovering there shows a tooltip with getTooltipText, and pressing the mouse there or
 * releasing Enter calls activate. setImagePath loads the image, registers the panel as its key and
 * mouse listener, sizes the window to the image and derives the hotspot; release and a null path
 * undo this. The image, tooltip, hotspot and tooltip colour are set and cleared together, and the
 * handlers check them before use.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;

public abstract class HotspotImagePanel extends DialogWindow implements KeyListener, MouseListener, MouseMotionListener {

	private Color tooltipColor = null;
	private ScaledImagePanel image = null;
	private TooltipComponent tooltip = null;
	private RoundRectangle2D.Double hotspot = null;
	public HotspotImagePanel(String title, String image, AppWindow desktop) {
		super(title,false,desktop);
		if(image!=null)setImagePath(image);
	}
	protected abstract String getTooltipText();
	public abstract void activate();
	public final void setImagePath(String location) {
		super.attachComponent(image);
		super.attachComponent(tooltip);
		
		// A null path clears all four image-related fields and unhooks the listeners, which makes
		// allowsClose return true.
		if(location==null){
			if(image!=null){
				image.removeKeyListener (this);
				image.removeMouseListener (this);
				image.removeMouseMotionListener (this);
			}
			tooltipColor = null;
			image = null;
			tooltip = null;
			hotspot = null;
			return;
		}
		// An image that is already loaded is kept and only laid out again; a new path does not
		// replace it while image is non-null.
		if(image==null){
			try{
				image = new ScaledImagePanel(KernResources.decodeImage(StringUtils.readResource(StringUtils.resourcePath(location),location,true)),
					Color.white,(byte)0,(byte)0,(byte)0);
				
				if(image.hasImage()){
					image.addKeyListener(this);
					image.addMouseListener (this);
					image.addMouseMotionListener (this);
					super.setBackgroundColor(Color.white);
					tooltip = new TooltipComponent(super.getContentPane().getFont());
					super.setComponentText(tooltip,"Center");
					Dimension dimension = image.getPreferredSize();
					super.setComponentText(image,"Center");
					super.setLocation2(dimension.width,dimension.height);
					image.setSize(dimension.width,dimension.height);
					double radius = dimension.width/3d;
					// The hotspot is a circle of diameter width/3 whose bounding square starts one
					// third across and touches the bottom edge: a 300x200 image gives the square
					// from (100,100) to (200,200).
					hotspot = new RoundRectangle2D.Double(radius,dimension.height-radius,radius,radius,radius,radius);
					tooltipColor = new Color(255,255,220);
				}
				else{
					Logger2.getInstance().logMessage(location+" is not a valid image !",
						4);
					// Dropping the failed image keeps allowsClose true and leaves hotspot handling
					// disabled.
					image = null;
				}
			}catch(IOException ioException){
				Logger2.getInstance().logThrowable(ioException,4);
			}
		}
		else{
			super.setComponentText(tooltip,"Center");
			super.setComponentText(image,"Center");
		}
	}
	protected final boolean allowsClose() {
		if(image==null)return(true);
		else return(false);
	}
	public final void keyPressed(KeyEvent evt) {/*ignore*/
	}
	public final void keyReleased(KeyEvent evt) {
		if(evt!=null){
			if(evt.getKeyCode()==KeyEvent.VK_ENTER){
				activate();
				evt.consume();
			}
		}
	}
	public final void keyTyped(KeyEvent event) {/*ignore*/
	}
	public final void mouseClicked(MouseEvent evt) {/*ignore*/
	}
	/**
	 * A drag is handled as a move, so the tooltip follows the pointer during a drag.
	 */
	public final void mouseDragged(MouseEvent evt) {
		mouseMoved(evt);
	}
	public final void mouseEntered(MouseEvent evt) {/*ignore*/
	}
	public final void mouseExited(MouseEvent evt) {
		if(tooltip!=null)tooltip.setVisible(false);
	}
	public final void mouseMoved(MouseEvent mouseEvent) {
		if(tooltip!=null){
			boolean show = mouseEvent!=null &&
				hotspot!=null && hotspot.contains(mouseEvent.getX(),mouseEvent.getY());
			if(show){
				tooltip.showTooltip(getTooltipText(),tooltipColor,
					new Point(mouseEvent.getX(),mouseEvent.getY()-25),0);
				// showTooltip places the tooltip 25 pixels above the pointer; this step shifts it
				// by the image offset, centres it horizontally and raises it by its own height so
				// it sits above that point.
				tooltip.setLocation(
					image.getX()+tooltip.getX()-(tooltip.getWidth()/2),
					image.getY()+tooltip.getY()-tooltip.getHeight());
			}
			tooltip.setVisible(show);
		}
	}
	public void mousePressed(MouseEvent event) {
		if(hotspot!=null && hotspot.contains(event.getX(),event.getY()))activate();
	}
	public final void mouseReleased(MouseEvent evt) {/*ignore*/
	}
	public final byte getTypeCode() { return(0);}
	public final ComponentNode getParentNode() {return(null);}
	public void onDataChanged(Object data) {
		super.onDataChanged(data);
		// The image is the component that carries the key listener, so it is the one passed to
		// FocusRequester here.
		if(image!=null)new FocusRequester(image,true);
	}
	public void onResume() {
		super.onResume();
		if(image!=null){
			super.setLocation2(image.getWidth(),image.getHeight());
		}
	}
	public void release() {
		super.release();
		tooltipColor = null;
		if(image!=null){
			image.removeKeyListener(this);
			image.removeMouseListener(this);
			image.removeMouseMotionListener(this);
			image = null;
		}
		tooltip = null;
		hotspot = null;
	}
	public final boolean isReadOnly() {
		return(true);
	}
	public final void recreateWindow() {
		super.recreateWindow();
		if(image!=null){
			image.setLocation(0,0);
			super.setBackgroundColor(Color.white);
			super.setComponentText(tooltip,"Center");
			super.setComponentText(image,"Center");
			super.setLocation2(image.getWidth(),image.getHeight());
		}
	}
}
