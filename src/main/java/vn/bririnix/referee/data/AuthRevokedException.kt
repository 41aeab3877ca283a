/*
 * Exception thrown when the referee PIN is rejected or revoked.
 */
package vn.bririnix.referee.data

class AuthRevokedException : Exception("PIN trọng tài sai hoặc đã bị thu hồi")
