package me.dalnoro.controller;

/**
 * Ad server that never delivers an ad.
 */
final class NullAdServer extends AdServer {
}
