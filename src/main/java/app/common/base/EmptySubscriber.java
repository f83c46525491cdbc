package app.common.base;

/**
 * Declares no members of its own, so all instances behave alike.
 */
public class EmptySubscriber implements j.a.s {


}
