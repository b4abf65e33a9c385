/*
 * Declares an AutoValue value type for a session with a location, start and end times, title,
 * category, item list and revision. The annotation processor generates AutoValue_SessionInfo,
 * including the builder that builder() returns.
 */
package app.network;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SessionInfo {
    public static Builder builder() {
        return new AutoValue_SessionInfo.Builder();
    }
	
	public abstract Location getLocation();
	
	public abstract long getStartTime();
	public abstract long getEndTime();
	public abstract String getTitle();
	public abstract Category getCategory();
	public abstract List<Item> getItems();
	public abstract Integer getRevision();
	
	@AutoValue.Builder
    public abstract static class Builder {
        public abstract SessionInfo build();

        public abstract Builder setLocation(Location location);

        public abstract Builder setStartTime(long startTime);

        public abstract Builder setEndTime(long endTime);

        public abstract Builder setTitle(String title);

        public abstract Builder setCategory(Category category);

        public abstract Builder setItems(List<Item> items);

        public abstract Builder setRevision(Integer revision);
		
		/**
		 * Boxes a primitive revision and forwards it to the Integer setter.
		 */
		public Builder setRevision(int revision) {
			return setRevision(Integer.valueOf(revision));
		}
		
        /**
         * Alias that forwards to setTitle and returns the same builder.
         */
        public Builder setTitle2(String title) {
            return this.setTitle(title);
        }
    }
}
