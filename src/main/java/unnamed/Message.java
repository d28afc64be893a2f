/*
 * Plain data record for one message, whose toString gives date, time, sender and then the text
 * after a blank line.
 */
package unnamed;

public final class Message {
    public String sender;
	public long time;
	public String text;
    
	public Message() {
	    super();
	}
    
	public final String toString() {
	    return Format.formatDate(time) + " " + Format.formatTime(time, false)
			 + " \nSender:  " + sender +  " \n \n" + text;
	}    
}
