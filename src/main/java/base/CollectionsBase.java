package base;

/**
 * Common base of the collection helper classes (CollectionsKt, MapsKt); they hold only static
 * methods.
 */
public abstract class CollectionsBase {
}
