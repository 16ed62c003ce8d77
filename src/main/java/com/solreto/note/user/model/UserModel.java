package com.solreto.note.user.model;

import java.io.Serializable;

/**
 * The signed-in user's profile, saved as "askUserModel" and cleared (saved as null) on sign-out.
 */
public class UserModel implements Serializable {
}
