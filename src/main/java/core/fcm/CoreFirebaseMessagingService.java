package core.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.ui.FcmHandler;

/**
 * The app's messaging service: received messages and new tokens go to FcmHandler.
 */
public class CoreFirebaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		FcmHandler.getInstance().onMessageReceived(this, message);
	}
	
	@Override
	public void onNewToken(String token)
	{
		FcmHandler.getInstance().onTokenRefresh(this);
	}
}
