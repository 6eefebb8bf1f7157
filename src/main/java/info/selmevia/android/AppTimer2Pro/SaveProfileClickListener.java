package info.selmevia.android.AppTimer2Pro;

import android.content.DialogInterface;

final class SaveProfileClickListener implements
		DialogInterface.OnClickListener {
	final AlertProfileActivity activity;

	SaveProfileClickListener(final AlertProfileActivity activity_) {
		activity = activity_;
	}

	/**
	 * Acts only when a profile exists. A group profile first deletes its category, using the id
	 * after "group:". A malformed id is logged and the alert is still deleted.
	 */
	public final void onClick(final DialogInterface dialog, final int id) {
		
		if (activity.profile != null) {
			if (activity.isGroupProfile()){
				try{
					final int categoryId = Integer.parseInt(activity.packageName.split(":")[1]);
					
				    final CategoryDbHelper helper = new CategoryDbHelper(activity.context);
					helper.delete(helper.findById(categoryId));
				}
				catch(NumberFormatException ex){
					ex.printStackTrace();
				}
			}
			
			activity.profileStore = new AlertDbHelper(activity.context);
			activity.profileStore.delete(activity.profile);
			
			// Timer states are persisted before the activity closes.
			AppTimerService.saveTimerStates();
			
			activity.finish();
		}
	}
}
