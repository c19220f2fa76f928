/*
 * A one-method contract for something that can be detached or undone by calling remove.
 */
package app.session2;

public interface Removable {
   void remove();
}
