/*
 * Immutable event carrying an optional integer code, a required payload and a required priority.
 * The constructor rejects a null payload or priority, so equals and hashCode can dereference them
 * without checks.
 */
package app.beacon.event;

public final class PrioritizedEvent<T> extends Event<T> {
  public final Integer code;
  public final T payload;
  public final Priority priority;

  public PrioritizedEvent(Integer code, T payload, Priority priority) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
  }

  @Override
  public Integer getCode() {
	  return code;
  }

  @Override
  public T getPayload() {
	  return payload;
  }
  
  @Override
  public Priority getPriority() {
	  return priority;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      // Compares through the getters of any Event, so an event of another Event subclass with
      // equal code, payload and priority is equal to this one. A null code matches only a null
      // code.
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
           && (this.payload.equals(that.getPayload()))
           && (this.priority.equals(that.getPriority()));
     }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each field by multiplying then xor-ing, with a null code contributing 0.
    int h = 1;
    h *= 1000003;
    h ^= (code == null) ? 0 : this.code.hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    return h;
  }
}
