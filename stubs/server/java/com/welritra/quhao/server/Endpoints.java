// Part of the backend stand-in (see QuhaoServer): the one list of the areas whose endpoints the
// server answers. An area adds its own XxxEndpoints class and one line here.
package com.welritra.quhao.server;

final class Endpoints {

	private Endpoints() {
	}

	static void registerAll(QuhaoServer server) {
		AppEndpoints.register(server);
		ChatEndpoints.register(server);
		XuanshangEndpoints.register(server);
		MerchantEndpoints.register(server);
		AppointmentEndpoints.register(server);
		DiancaiEndpoints.register(server);
		CommentEndpoints.register(server);
		HomeEndpoints.register(server);
		AccountEndpoints.register(server);
		PersonEndpoints.register(server);
		MainTabEndpoints.register(server);
		UserActivityEndpoints.register(server);
		MerchantActivityEndpoints.register(server);
	}
}
