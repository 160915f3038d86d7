package ll.formwork.mvc.model;

/** A user's head picture in a post; the same picture as PicList. */
public class Purl extends PicList {
}
