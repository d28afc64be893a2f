/*
 * Wraps an LCDUI Alert as a dialog that can block its caller until a command is chosen. The
 * constructor maps the type code to an AlertType and turns each label into a Command, with the
 * alert as its own listener. showAndWait shows it through the DisplayManager. If setWaiting(true)
 * was called first, it then polls every 100 ms until commandAction stores the chosen label in
 * result and goBack leaves the alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AlertBox extends Alert implements DialogBox, CommandListener
{
	private DisplayManager display;
	private volatile boolean waiting;
	/**
	 * Volatile so the polling loop in showAndWait sees a result written from another thread by
	 * commandAction.
	 */
	private volatile String result;
	public String label;
	private Command[] commands;


	public AlertBox(int type, String title, String message, String[] labels, DisplayManager display)
	{
		super(title);
		this.display = display;

		// Starts empty so the first setCommands call has nothing to remove.
		commands = new Command[0];
		setText(message);
		setAlertType(type);

		// FOREVER: the alert stays up until a command is chosen.
		super.setTimeout(Alert.FOREVER);
		super.setCommandListener(this);
		setCommands(labels);

		// With waiting false, showAndWait returns right after showing the alert, and the caller
		// must read getResult later.
		waiting = false;
	}


	private void setAlertType(int type)
	{
		AlertType at;

		switch (type)
		{
			// Codes other than 3002, 3003 and 3004 fall through to INFO.
			default: // drop through

			case 3001:
				at = AlertType.INFO;
				break;

			case 3002:
				at = AlertType.WARNING;
				break;

			case 3003:
				at = AlertType.ERROR;
				break;

			case 3004:
				at = AlertType.CONFIRMATION;
				break;
		}

		super.setType(at);
	}


	private void setText(String text)
	{
		super.setString(text);
	}


	public final void setLabel(String label)
	{
		this.label = label;
		super.setTitle(label);
	}


	public final void setIndicator(ProgressIndicator gauge)
	{
		try
		{
			super.setIndicator(gauge);
		}
		catch (IllegalArgumentException e)
		{
			// MicroEmulator 2.0.4 refuses every gauge here; the alert is shown without it.
		}
	}


	public final void setImage(ImageHolder image)
	{
		if (image != null)
		{
			super.setImage(image.image);
		}
	}


	private void setCommands(String[] labels)
	{
		// Removes the commands from any earlier call before the new set is added.
		for (int i = 0; i < commands.length; i++)
		{
			super.removeCommand(commands[i]);
		}

		// Null or empty labels still give one OK command named Close, so the alert can always be
		// dismissed.
		if (labels == null || labels.length == 0)
		{
			commands = new Command[1];
			commands[0] = new Command("Close", Command.OK, 1);
			super.addCommand(commands[0]);
			return;
		}

		commands = new Command[labels.length];

		for (int i = 0; i < labels.length; i++)
		{
			// Labels match exactly and case-sensitively, so "ok" stays SCREEN. Ok and Yes map to
			// OK, and No to CANCEL, like Cancel. The priority is the index, so with {"Yes","No"}
			// Yes gets priority 0 and No gets 1.
			int type = Command.SCREEN;

			if (labels[i].equals("Back"))
			{
				type = Command.BACK;
			}

			if (labels[i].equals("Help"))
			{
				type = Command.HELP;
			}

			if (labels[i].equals("Ok"))
			{
				type = Command.OK;
			}

			if (labels[i].equals("Cancel"))
			{
				type = Command.CANCEL;
			}

			if (labels[i].equals("Yes"))
			{
				type = Command.OK;
			}

			if (labels[i].equals("No"))
			{
				type = Command.CANCEL;
			}

			if (labels[i].equals("Stop"))
			{
				type = Command.STOP;
			}

			if (labels[i].equals("Abort"))
			{
				type = Command.STOP;
			}

			commands[i] = new Command(labels[i], type, i);
			super.addCommand(commands[i]);
		}
	}


	public final void setWaiting(boolean wait)
	{
		waiting = wait;
	}


	public final String getResult()
	{
		return result;
	}


	public final String getLabel()
	{
		return label;
	}


	public final void showAndWait()
	{
		if (display == null)
		{
			throw new RuntimeException("Display not set: " + super.getTitle());
		}

		// Clears the previous answer so it cannot end this wait at once.
		result = null;
		display.show(this);

		// Ends when a command sets result or another thread calls setWaiting(false). Interrupts
		// are swallowed and polling goes on.
		while (waiting && result == null)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}


	public final void dismiss()
	{
		if (display == null)
		{
			throw new RuntimeException("Display not set: " + super.getTitle());
		}

		display.goBack();
	}


	public final void commandAction(Command cmd, Displayable item)
	{
		// Stored before dismiss so a waiting showAndWait ends with the chosen label, e.g. "Yes".
		result = cmd.getLabel();
		dismiss();
	}
}
