// Stand-in for the photo-picker library's result type: photo/callback/TakePhotoCallback.java
// (unused by the app) names it as a parameter type and calls no member of it.
package lib.photo.core.model;

public class PhotoResult {
}
