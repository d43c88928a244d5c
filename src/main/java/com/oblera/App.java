package com.oblera;

import android.app.Application;

import com.oblera.model.Entity;
import com.oblera.model.User;
import com.oblera.networking.WebService;

import java.util.ArrayList;

/**
 * Process-wide state of the signed-in session: the user, the selected device id and the account's
 * entities. None of it survives the process; the credentials for signing in again live in
 * DataCache.
 */
public class App extends Application {
	private User user;
	private String deviceId;
	private ArrayList<Entity> entities;

	/**
	 * Applies the server URL stored by the settings screen before any request is made.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		new WebService(this);
	}

	/**
	 * Null before sign-in and after clearUser. The same object is returned each time, so changes
	 * made to it are kept.
	 */
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Forgets the signed-in user together with the device id and the entities of that account.
	 */
	public void clearUser() {
		user = null;
		deviceId = null;
		entities = null;
	}

	public String getCurrentDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public ArrayList<Entity> getEntities() {
		return entities;
	}

	public void setEntities(ArrayList<Entity> entities) {
		this.entities = entities;
	}

	/**
	 * Returns the cached entity with this id, or null when the list is empty or holds no such
	 * entity.
	 */
	public Entity getEntity(String id) {
		if (entities != null) {
			for (Entity entity : entities) {
				if (entity.getId().equals(id)) {
					return entity;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the cached entity that has the same id, or adds it when none has.
	 */
	public void setEntity(Entity entity) {
		if (entities == null) {
			entities = new ArrayList<>();
		}
		for (int i = 0; i < entities.size(); i++) {
			if (entities.get(i).getId().equals(entity.getId())) {
				entities.set(i, entity);
				return;
			}
		}
		entities.add(entity);
	}
}
