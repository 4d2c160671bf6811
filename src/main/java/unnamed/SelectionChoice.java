/*
 * Wraps an AWT Choice as a ChoiceControl bound to a ComboField. It turns item selections into
 * ActionEvents for its own listener list and uses the model's enabled flag to track keyboard
 * browsing. The item listener is registered only while at least one action listener is present.
 * Arrow keys set the flag to true, while a programmatic selection or Enter, Space, Escape or F4
 * sets it to false.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class SelectionChoice extends Choice
    implements ChoiceControl, ItemListener, KeyListener
{
    /**
     * Required model; the constructor rejects null, and dispose clears it.
     */
    private transient ComboField model;
    /**
     * Never null until dispose; an empty array means no item listener is registered.
     */
    private transient ActionListener actionListeners[];

    public SelectionChoice(ComboField model, String choices[])
    {
        super();
        // The model is checked before anything else, so a null model fails before any item is
        // added.
        if(model == null)
            throw new ArgumentException(KernResources.getProperty("tabExc002"));
        if(choices != null)
        {
            for(int i = 0; i < choices.length; i++)
                super.addItem(choices[i]);

        }
        super.addKeyListener(this);
        this.model = model;
        actionListeners = new ActionListener[0];
    }

    public Component getComponent()
    {
        return this;
    }

    public ComboField getComboField()
    {
        return model;
    }

    public void refresh()
    {
    }

    public void setEnabledState(boolean enabled)
    {
    }

    /**
     * Null items are skipped; all other items are stored as their toString text.
     */
    public void addItem(Object item)
    {
        if(item != null)
            super.addItem(item.toString());
    }

    public void removeAllItems()
    {
        super.removeAll();
    }

    /**
     * Any selection made through this method also ends keyboard browsing on the model.
     */
    public void setSelectedIndex(int index)
    {
        super.select(index);
        model.enabled = false;
    }

    public void addActionListener(ActionListener l)
    {
        if(l != null)
        {
            // The first listener also registers this object as item listener; later ones grow the
            // array by one, so the array always matches the listener count.
            if(actionListeners.length == 0)
            {
                super.addItemListener(this);
                actionListeners = (new ActionListener[] {
                    l
                });
            } else
            {
                ActionListener tmp[] = new ActionListener[actionListeners.length + 1];
                System.arraycopy(actionListeners, 0, tmp, 0, actionListeners.length);
                tmp[actionListeners.length] = l;
                actionListeners = tmp;
            }
        }
    }

    public void removeActionListener(ActionListener l)
    {
        if(l != null)
        {
            for(int i = 0; i < actionListeners.length; i++)
            {
                // Removal copies around index i: removing b from [a,b,c] copies [a] and then [c],
                // giving [a,c].
                if(actionListeners[i].equals(l))
                {
                    ActionListener tmp[] = new ActionListener[actionListeners.length - 1];
                    if(i > 0)
                        System.arraycopy(actionListeners, 0, tmp, 0, i);
                    System.arraycopy(actionListeners, i + 1, tmp, i, tmp.length - i);
                    actionListeners = tmp;
                }
            }

            // When the last listener is removed, item events are no longer received.
            if(actionListeners.length == 0)
                super.removeItemListener(this);
        }
    }

    public void dispose()
    {
        model = null;
        if(actionListeners != null)
        {
            for(int i = 0; i < actionListeners.length; i++)
                actionListeners[i] = null;

            actionListeners = null;
        }
        super.removeItemListener(this);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if(e != null && actionListeners.length > 0)
        {
            // Each item change becomes an ActionEvent with ID 1001 (ACTION_PERFORMED) and the
            // item's string value as the command, sent to each listener in the order they were
            // added.
            ActionEvent event = new ActionEvent(this, 1001, String.valueOf(e.getItem()));
            for(int i = 0; i < actionListeners.length; i++)
                actionListeners[i].actionPerformed(event);

        }
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
        // arrow keys start browsing; enter, space, escape and F4 end it, escape restoring the selection
        if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
            model.enabled = true;
        // Escape first re-selects the model's saved index, and that call already clears the flag.
        if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_F4)
        {
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                setSelectedIndex(model.selectedIndex);
            model.enabled = false;
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }
}
