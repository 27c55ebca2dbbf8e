package unnamed;

/**
 * The ringtone that the contact flow is working on, shared between the screens and the result
 * handlers that write it to the picked contact.
 */
public class RingtoneState {
    public static String fileName;
    public static String title;
    /**
     * Content Uri of the saved sound, written to the contact's CUSTOM_RINGTONE.
     */
    public static String ringtoneUri;
}
