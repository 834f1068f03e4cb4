package com.calvalor.recast.data.toggle;

import android.content.Context;

import java.util.ArrayList;

import spec.item.ItemSpec;

/**
 * When creating a new Java RegistryItem, this
 * is the *minimum* implementation.
 *
 * This/any base RegistryItem is the 'noop' type.
 */
public class RegistryItem {
	private String id = "";
	private String name = "";
	private String type = "toggle";

    protected int index = -1;
    protected ArrayList states = new ArrayList();
    protected UtilityState currentState;
    /** state reported instead of the current one while it is set **/
    protected UtilityState overrideState= null;

	public void loadFromJson(final Context context, final org.json.JSONObject aCind) {
        if(aCind != null) {
            this.id = aCind.optString("id", "");
            this.name = aCind.optString("name", "");
            this.type = aCind.optString("type", "toggle");
            this.states.clear();
            final org.json.JSONArray stateList = aCind.optJSONArray("states");
            if (stateList != null) {
                for (int i = 0; i < stateList.length(); i++) {
                    try {
                        final org.json.JSONObject us = stateList.getJSONObject(i);
                        this.states.add(new UtilityState(us));
                    } catch (final Exception e) {
                        // no-op
                    }
                }
            }

            // Set current state
            final int aIndex = aCind.optInt("index", -1);
            if (aIndex != -1 && aIndex < this.states.size()) {
                this.currentState = (UtilityState)this.states.get(aIndex);
            } else {
                if (this.states.size() > 0) {
                    this.currentState = (UtilityState)this.states.get(0);
                } else {
                    this.currentState = null;
                }
            }
        }
	}

    /**
	 * Selects the state with the given value for toggles and clears any override;
	 * other types store the value as their index.
	 * 
	 * @param aValue value of the state to select
	 * @return true if the current state changed as a result of this call
	 */
	public boolean selectState(int aValue) {
        boolean result = false;
		if (type.equals("toggle")) {
            this.overrideState = null;
			if (currentState == null || currentState.getValue() != aValue) {
                for (int i = 0; i < this.states.size(); i++) {
                    if (((UtilityState) this.states.get(i)).getValue() == aValue) {
                        currentState = (UtilityState) this.states.get(i);
                        result = true;
                        break;
                    }
                }
            }
		} else {
			if (this.index != aValue) {
				this.index = aValue;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Handles a tap on this utility in the given widget; the base implementation does nothing.
	 */
   public boolean handleTap(final Context context, final int widgetId) {
        return false;
    }

	/**
	 * Reads the utility's state from the device; the base implementation reads nothing.
	 */
	public void init(final Context context, final ItemSpec aSpecs) {
	}

	public boolean setState(final int value) {
		return selectState(value);
	}

	/**
	 * Applies the requested state in the given widget; the base implementation handles it as a tap.
	 */
	public boolean apply(final Context context, final int flags) {
		return handleTap(context, flags);
	}

	public final boolean execute(final Context context, final int widgetId) {
		return apply(context, widgetId);
	}

	/**
	 * @return true if the state reported by the device changed the current state
	 */
	public final boolean onStateChanged(final int value) {
		return setState(value);
	}

	/**
	 * @return the state a tap asks for: the one after the current state
	 */
	protected final UtilityState getRequest() {
		return nextState();
	}

	/**
	 * Shows the given state until the device reports the real one.
	 */
	protected final void setPending(final int value) {
		setOverride(value);
	}

	public final int getState() {
		return getCurrentValue();
	}

	public final String getKey() {
		return getId();
	}

	public final String getAction() {
		return getId();
	}

	public final String getLabel() {
		return getName();
	}

	public final boolean isEnabled() {
		return !getId().equals("none");
	}

   /**
    * get ID of this utility
    */
	public final String getId() {
		return this.id;
	}
    /**
     * get name of this utility
     */
	public final String getName() {
		return this.name;
	}
	
	public final boolean setOverride(final int value) {
        boolean retval = false;
		if (this.type.equals("toggle")) {
            for (int i = 0; i < this.states.size(); i++) {
                if (((UtilityState) this.states.get(i)).getValue() == value) {
                    this.overrideState = (UtilityState) this.states.get(i);
                    retval = true;
                    break;
                }
            }
        }
        return retval;
	}
	/**
	 * @return true if the utility is of the toggle type
	 */
	public final boolean isToggle() {
		return this.type.equals("toggle");
	}

    public final int getCurrentValue() {
        int result = -1;
        if (this.type.equals("toggle")) {
            if (this.currentState != null) {
                result = this.currentState.getValue();
            }
        } else {
            result = this.index;
        }
        return result;
    }

    /**
     * Return the current state, UNLESS we override it.
     */
    public final UtilityState getActiveState()
    {
        if(this.overrideState != null)
        {
            return this.overrideState;
        }
        return this.currentState;
    }

     /**
	 * Find the state after the current one in our list.
	 * 
	 * @return the next state (circular, last->first)
	 */
	protected final UtilityState nextState() {
		int i = this.states.indexOf(currentState);
		while(true)
		{
			i = i+1;
			if(i>=this.states.size())
			{
				i=0;
			}
			UtilityState us = (UtilityState)this.states.get(i);
			//lets skip any value that is -1 because its not a toggle state
			if(us.value != -1)
			{
				return us;
			}
		}
	}
}
