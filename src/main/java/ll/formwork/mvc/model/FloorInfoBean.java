package ll.formwork.mvc.model;

import java.io.Serializable;

/**
 * One entry of the address answer when the community does not send plain comma lists (msg other
 * than "0"); HomeActivity only collects these.
 */
public class FloorInfoBean implements Serializable {
}
