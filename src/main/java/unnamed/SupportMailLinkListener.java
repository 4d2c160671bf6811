package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Listener, der auf Hyperlink-Ereignisse reagiert.
 * Er implementiert den {@link HyperlinkListener}.
 */
public final class SupportMailLinkListener implements HyperlinkListener
{
	// Object, welches die relevante SupportMail-Row verarbeiten muss.
	private final EventHandler handler;

	/**
	 * Der expizite Konstruktur
	 * 
	 * @param handler spezieller Handler, der in der Lage ist, einen SupportMail absenden zu können
	 */
	public SupportMailLinkListener(EventHandler handler)
	{
		super();
		this.handler=handler;
	}

	/**
	 * Behandelt die Hyperlink Events, wenn Benutzer auf Links klickt.
	 * 
	 * @param event Aktion, die ausgeführt werden muss
	 */
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		// A null event or a missing handler makes the listener ignore the event.
		if(event!=null && handler!=null) // Ist ein Handler gesetzt? -> Ja
		{
			// Only clicks are handled, while entering and leaving a link are ignored. The handler
			// always receives "SupportMail", whatever the link's target.
			if(event.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
			{
				handler.handleText("SupportMail");
			}
		}
	}
}
