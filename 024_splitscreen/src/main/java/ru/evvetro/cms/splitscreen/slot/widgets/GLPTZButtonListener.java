/*
 * Turns press and release of a PTZ button into start and stop calls on a PTZControl. isDown pairs
 * each start with one stop. mouseDown starts only when the button is not already down, and mouseUp
 * or mouseExit stops only when it is down, so a release after the cursor has left does nothing.
 * Device errors are printed and swallowed.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;

import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;

/**
 * Обработчик нажатий кнопки PTZ: запускает команду при нажатии и
 * останавливает её при отпускании кнопки или уходе курсора.
 */
public class GLPTZButtonListener implements MouseListener, MouseTrackListener {

    private final PTZCommand<?> command;
    private final PTZControl control;
    private boolean isDown;

    /**
     * Конструктор для создания обработчика PTZ-команд
     * 
     * @param control
     * @param command
     * @param button
     */
    public GLPTZButtonListener(PTZControl control, PTZCommand<?> command,
            GLButtonOneTexture button) {
        this.command = command;
        isDown = false;
        this.control = control;
        // The listener attaches itself here, so creating it is enough to wire the button.
        button.addMouseListener(this);
        button.addMouseTrackListeners(this);
    }

    public void mouseEnter(MouseEvent e) {
    }

    public void mouseExit(MouseEvent e) {
        if (isDown) {
            // Cleared before stopCommand so that a failing stop does not leave the button latched.
            isDown = false;
            try {
                control.stopCommand();
            } catch (DeviceException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void mouseHover(MouseEvent e) {
    }

    public void mouseDoubleClick(MouseEvent e) {
    }

    public void mouseDown(MouseEvent e) {
        if (!isDown) {
            // Set before startCommand, so even if the start throws, the next release or exit still
            // sends stopCommand.
            isDown = true;
            try {
                control.startCommand(command);
            } catch (DeviceException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void mouseUp(MouseEvent e) {
        if (isDown) {
            isDown = false;
            try {
                control.stopCommand();
            } catch (DeviceException e1) {
                e1.printStackTrace();
            }
        }
    }

}
