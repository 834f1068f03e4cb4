package spec.item;

public class ItemSpec {
}
