package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;

import javax.swing.JDesktopPane;

/** The desktop manager holding all user windows and a background image.
*/
public final class ImageDesktopPane extends JDesktopPane {

/** The background image.*/
private transient Image backgroundImage = null;

/** The mode of background drawing.
* If set to 0 there is no displaying.
* The possible values are:
* <ul>
* <li>0 - no background</li>
* <li>1 - centered background</li>
* <li>2 - animated overlay</li>
* <li>3 - centered background with animated overlay</li>
* </ul>
*/
transient byte mode = 0;

/** The animated overlay, also listening to the mouse.*/
private transient SphereView overlay = null;

  /** Change the look of the desktop pane.
   * @param mode the new look of the dekstop pane.
   */
  public final void setMode(byte mode) {
    this.mode = mode;
    // If animation is requested
    if(this.mode != 2 && this.mode != 3) {
      // Any mode but 2 and 3 drops the overlay: its listeners are removed before it is stopped, so
      // no mouse event reaches a stopped overlay.
      if(overlay != null) {
        super.removeMouseListener(overlay);
        super.removeMouseMotionListener(overlay);
        overlay.stop();
        overlay = null;
      }
      return;
    }
    // Modes 2 and 3 build a fresh overlay on each call and register it for mouse and motion
    // events.
    if(overlay != null) {
      super.removeMouseListener(overlay);
      super.removeMouseMotionListener(overlay);
      overlay.stop();
    }
    overlay = new SphereView( this, 400, 400, 400, true);
    // Mouse controll
    super.addMouseListener(overlay);
    super.addMouseMotionListener(overlay);
  }

	/**
	 * load in the memory the given image to be drawned.
	 * @param data an array of bytes.
	 * @param imageName the name of the image.
	 * @throws IOException if the wrong image was specified.
	 * */
	public final void loadImage(byte[] data, String imageName) throws IOException {
		// Null data keeps the current image.
		Image image = (data == null) ? null : super.getToolkit().createImage( data);
		if(image != null) {
			// a little trick to check for image's validity
			final MediaTracker mt = new MediaTracker( this);
			mt.addImage( image, 0);
			try {
				// Blocks until the image is loaded or has failed; a width of 0 or less means it
				// could not be decoded, and the previous image is kept.
				mt.waitForID( 0, 0);
				mt.removeImage( image, 0);
				if((image.getWidth( this)) > 0) {
					backgroundImage = image;
				}
				else {
					throw new IOException(imageName+" is not a valid image !");
				}
			}
			catch( InterruptedException ie) {
				// An interrupted wait is logged and the image is dropped, without an exception.
				Logger2.getInstance().logThrowable(ie,4);
			}
		}
	}
  /** The pane is not opaque.
   */
  public final boolean isOpaque() {
    return false;
  }

	/**
	 * Make all modes to work also on a window resize.
	 * @param g the graphics to paint with.
	 * */
	public final void paint(Graphics g) {
		if(g == null) {
			return;
		}
		// Make the whole surface painted with the skin
		g.setColor(super.getBackground());
		// The background fill covers whatever the image leaves free, in every mode.
		g.fillRect(0,0,super.getWidth(),super.getHeight());

		// The background drawing
		switch(mode) {
			case 1: {
				if(backgroundImage != null) {
					// Make the image smaller if the desktop dimension is smaller
					int iWidth = Math.min(backgroundImage.getWidth(this),super.getWidth());
					int iHeight = Math.min(backgroundImage.getHeight(this),super.getHeight());
					// Center the image
					int iLeft = (super.getWidth()-iWidth)/2, iTop = (super.getHeight()-iHeight)/2;
					g.drawImage(backgroundImage,iLeft,iTop,iWidth,iHeight,this);
				}
			} break;
			case 3: {
				// Mode 3 keeps the natural size; a larger image gets negative offsets and is cut
				// evenly on both sides.
				if(backgroundImage != null) {
					// Center the image
					int iLeft = (super.getWidth()-backgroundImage.getWidth(this))/2,
							iTop = (super.getHeight()-backgroundImage.getHeight(this))/2;
					g.drawImage(backgroundImage,iLeft,iTop,this);
				}
				// The second translate exactly undoes the first because integer division truncates
				// toward zero: 1001 wide with a 400-wide overlay moves by 300, then by -300.
				if(overlay != null)
				{
					// Centering
					g.translate((super.getWidth()-overlay.m_Width)/2,
						(super.getHeight()-overlay.m_Height)/2);
					// Painting
					overlay.paint(g);
					// Revert the translation
					g.translate((overlay.m_Width-super.getWidth())/2,
						(overlay.m_Height-super.getHeight())/2);
				}
			} break;
			case 2: {
				if(overlay != null) {
					// Centering
					g.translate((super.getWidth()-overlay.m_Width)/2,
											(super.getHeight()-overlay.m_Height)/2);
					// Painting
					overlay.paint(g);
					// Revert the translation
					g.translate((overlay.m_Width-super.getWidth())/2,
											(overlay.m_Height-super.getHeight())/2);
				}
			} break;
			default:
				break;
		}
		// Children such as internal frames are painted last, on top of the background.
		super.paint(g);
	}
}
