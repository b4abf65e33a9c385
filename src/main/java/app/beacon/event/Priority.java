/*
 * Declaration order sets the ordinals, so DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2.
 */
package app.beacon.event;

public enum Priority {
  DEFAULT,
  VERY_LOW,
  HIGHEST
}
