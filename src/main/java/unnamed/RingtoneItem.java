package unnamed;

import java.util.List;

/**
 * One row of RingtoneAdapter: a header (type 0) or its child (type 1). fileName and path both hold
 * the sound's file name, such as beep_low.ogg; its raw resource is named by the part before the dot.
 * A collapsed header keeps its child rows in children, which is null while it is expanded.
 */
public class RingtoneItem {
    public String title;
    public String fileName;
    public String path;
    public int type;
    public List<RingtoneItem> children;

    public RingtoneItem(String title, String fileName, int type) {
        this.title = title;
        this.fileName = fileName;
        this.path = fileName;
        this.type = type;
    }
}
