package ll.formwork.mvc.model;

/** A picture of an offer; the same picture as PicList. */
public class ImgItem extends PicList {
}
