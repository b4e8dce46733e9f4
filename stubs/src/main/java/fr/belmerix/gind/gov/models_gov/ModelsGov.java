// Stand-in for the models service's interface: publishing generic models to a knowledge space and removing them from it.
package fr.belmerix.gind.gov.models_gov;

public interface ModelsGov {

	void publishSyncModel(GJaxbPublishSyncModel request) throws Exception;

	void removeSyncModel(GJaxbPublishSyncModel request) throws Exception;
}
