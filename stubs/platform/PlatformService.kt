// Stands in for firebase-common's HeartBeatController.
package platform

class PlatformService
